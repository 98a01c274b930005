/*
 * Wraps a voice message from the IM SDK as a Message whose summary is always the fixed label
 * "[语音]".
 */
package com.valnetec.yunpian.app.tim.model;

import com.tencent.TIMMessage;

/**
 * 语音消息
 */
public class VoiceMessage extends Message {

    public VoiceMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public String getSummary() {
        return "[语音]";
    }
}
