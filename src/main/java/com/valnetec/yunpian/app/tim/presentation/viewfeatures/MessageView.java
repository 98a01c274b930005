/*
 * View contract notified as voice-message sending moves among the three Status values.
 */
package com.valnetec.yunpian.app.tim.presentation.viewfeatures;

public interface MessageView {

    void onStatusChange(Status status);

    enum Status{
        /**
         * 普通状态
         */
        NORMAL,
        /**
         * 正在发送语音消息
         */
        SENDING,
        /**
         * 取消发送语音消息
         */
        ERROR
    }
}
