/*
 * Wraps a video message from the IM SDK as a Message whose summary is always the fixed label
 * "[视频]".
 */
package com.valnetec.yunpian.app.tim.model;

import com.tencent.TIMMessage;

/**
 * 视频消息
 */
public class VideoMessage extends Message {

    public VideoMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public String getSummary() {
        return "[视频]";
    }
}
