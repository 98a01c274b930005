package com.valnetec.yunpian.app.tim.model;

import android.content.Context;

import com.valnetec.yunpian.app.tim.adapters.ChatAdapter;
import com.tencent.TIMMessage;

/**
 * 语音消息
 */
public class VoiceMessage extends Message {

    public VoiceMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        viewHolder.content.setText(getSummary());
    }

    @Override
    public String getSummary() {
        return "[语音]";
    }

    @Override
    public void save() {
    }
}
