package com.valnetec.yunpian.app.tim.model;

import android.content.Context;

import com.valnetec.yunpian.app.tim.adapters.ChatAdapter;
import com.tencent.TIMMessage;

/**
 * 群提示消息
 */
public class GroupTipMessage extends Message {

    public GroupTipMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        viewHolder.content.setText(getSummary());
    }

    @Override
    public String getSummary() {
        return "[群提示]";
    }

    @Override
    public void save() {
    }
}
