package com.valnetec.yunpian.app.tim.model;

import android.content.Context;

import com.valnetec.yunpian.app.tim.adapters.ChatAdapter;
import com.tencent.TIMMessage;

/**
 * 文件消息
 */
public class FileMessage extends Message {

    public FileMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        viewHolder.content.setText(getSummary());
    }

    @Override
    public String getSummary() {
        return "[文件]";
    }

    @Override
    public void save() {
    }
}
