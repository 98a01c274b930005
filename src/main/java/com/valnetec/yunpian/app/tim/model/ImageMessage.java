package com.valnetec.yunpian.app.tim.model;

import android.content.Context;

import com.valnetec.yunpian.app.tim.adapters.ChatAdapter;
import com.tencent.TIMMessage;

/**
 * 图片消息
 */
public class ImageMessage extends Message {

    public ImageMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        viewHolder.content.setText(getSummary());
    }

    @Override
    public String getSummary() {
        return "[图片]";
    }

    @Override
    public void save() {
    }
}
