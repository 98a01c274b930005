package com.valnetec.yunpian.app.dynamic;

import android.view.View;

/**
 * RecyelrView相关回调
 */
public interface RecyclerViewCallback {

    /**
     * item点击回调
     */
    public void onItemClick(View view, Object... param);
    
    /**
     * item长按
     */
    public void onItemLongClick(View view, Object... param);
}
