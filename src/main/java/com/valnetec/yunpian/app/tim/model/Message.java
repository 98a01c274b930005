/*
 * Base class for chat messages that wraps one TIMMessage. Subclasses give a summary, and the
 * default showMessage resets the row through clearView, then prints that summary as the content.
 */
package com.valnetec.yunpian.app.tim.model;

import android.content.Context;
import android.view.View;

import com.valnetec.yunpian.app.tim.adapters.ChatAdapter;
import com.tencent.TIMMessage;

/**
 * 消息数据基类，包装一条TIMMessage
 */
public abstract class Message {

    protected TIMMessage message;

    public TIMMessage getMessage() {
        return message;
    }

    /**
     * 在聊天界面显示消息，默认显示摘要
     */
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        // Rows are recycled, so clearView runs first to undo visibility and text left by the
        // message that used this holder before.
        clearView(viewHolder);
        viewHolder.content.setText(getSummary());
    }

    /**
     * 会话列表中显示的摘要
     */
    public abstract String getSummary();

    /**
     * 保存消息内容（图片、语音、文件）
     */
    public void save() {
    }

    /**
     * 恢复为普通消息的显示状态
     */
    public void clearView(ChatAdapter.ViewHolder viewHolder) {
        viewHolder.view.setVisibility(View.VISIBLE);
        viewHolder.content.setVisibility(View.VISIBLE);
        viewHolder.content.setText("");
        // The time and system-message views start hidden, and a subclass that needs them must show
        // them after clearView.
        viewHolder.time.setVisibility(View.GONE);
        viewHolder.systemMessage.setVisibility(View.GONE);
    }
}
