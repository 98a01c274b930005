/*
 * Message for a file TIMMessage, shown everywhere as the fixed summary "[文件]".
 */
package com.valnetec.yunpian.app.tim.model;

import com.tencent.TIMMessage;

/**
 * 文件消息
 */
public class FileMessage extends Message {

    public FileMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public String getSummary() {
        return "[文件]";
    }
}
