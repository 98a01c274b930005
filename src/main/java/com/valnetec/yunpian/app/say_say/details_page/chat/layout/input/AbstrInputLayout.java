/*
 * Base class for the chat input variants. It holds the context, the inflater and the listener that
 * a variant calls to ask its manager to switch input mode.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.layout.input;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.valnetec.yunpian.app.xmpp.chat_message.ChatMsg;

/**
 * 基本输入类
 * 
 */
public abstract class AbstrInputLayout implements InputInterface{

    protected Context mCtx;
    protected LayoutInflater mInflater;
    protected ExClickListener mSwitchListener;

    /***
     * 获取实际视图
     * @return
     */
    public abstract View inflateView();
    
    /**
     * The returned value is compared with InputLayoutManager.INPUT_TEXT and INPUT_VOICE to decide
     * which layout to mount next.
     */
    public abstract int getLayoutId();

    /**
     * 设置聊天消息对象
     * 
     * @param chatMsg
     */
    public abstract void setChatMsg(ChatMsg chatMsg);
    
    public AbstrInputLayout(Context context, ExClickListener listener) {
        mCtx = context;
        mSwitchListener = listener;
        // The inflater is fetched once from the context's system service, so subclasses can
        // inflate views without their own lookup.
        mInflater = (LayoutInflater) mCtx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
