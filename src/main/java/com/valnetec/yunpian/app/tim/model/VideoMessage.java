package com.valnetec.yunpian.app.tim.model;

import android.content.Context;

import com.valnetec.yunpian.app.tim.adapters.ChatAdapter;
import com.tencent.TIMMessage;

/**
 * 视频消息
 */
public class VideoMessage extends Message {

    public VideoMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        viewHolder.content.setText(getSummary());
    }

    @Override
    public String getSummary() {
        return "[视频]";
    }

    @Override
    public void save() {
    }
}
