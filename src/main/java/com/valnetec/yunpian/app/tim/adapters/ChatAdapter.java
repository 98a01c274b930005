/*
 * Holder for one chat row's views, filled by Message.showMessage and reset by Message.clearView.
 */
package com.valnetec.yunpian.app.tim.adapters;

import android.view.View;
import android.widget.TextView;

/**
 * 聊天消息条目的视图（Message.showMessage 填充）
 */
public class ChatAdapter {

    public static class ViewHolder {
        public View view;
        public TextView content;
        public TextView time;
        public TextView systemMessage;
    }
}
