/*
 * Abstract base for expansion panels that build their own view.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.layout.expand;

import android.view.View;

/**
 * 扩展视图
 */
public abstract class AbstrExView implements ExViewInterface  {
    
    public abstract View inflateView();

}
