/*
 * Message for an image TIMMessage, shown as the fixed summary "[图片]".
 */
package com.valnetec.yunpian.app.tim.model;

import com.tencent.TIMMessage;

/**
 * 图片消息
 */
public class ImageMessage extends Message {

    public ImageMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public String getSummary() {
        return "[图片]";
    }
}
