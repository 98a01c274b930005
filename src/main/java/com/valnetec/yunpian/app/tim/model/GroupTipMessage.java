package com.valnetec.yunpian.app.tim.model;

import com.tencent.TIMMessage;

/**
 * 群提示消息
 */
public class GroupTipMessage extends Message {

    /**
     * Message for a group tip TIMMessage, shown as the fixed summary "[群提示]".
     */
    public GroupTipMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public String getSummary() {
        return "[群提示]";
    }
}
