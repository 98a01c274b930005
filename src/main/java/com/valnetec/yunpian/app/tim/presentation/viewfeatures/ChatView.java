package com.valnetec.yunpian.app.tim.presentation.viewfeatures;

import com.tencent.TIMMessage;

import java.util.List;

/**
 * Chat screen contract. showMessage is overloaded: one TIMMessage for a newly received message, a
 * List for batch display. A bare null argument is ambiguous and must be cast to pick one.
 */
public interface ChatView extends MvpView {

    /**
     * 收到新消息
     *
     * @param message
     */
    void showMessage(TIMMessage message);

    /**
     * 获取群公告
     *
     * @param notice
     */
    void updateNotice(String notice);

    /**
     * 批量显示消息
     *
     * @param messages
     */
    void showMessage(List<TIMMessage> messages);

    /**
     * 消息发送成功
     *
     * @param message
     */
    void onSendMessageSuccess(TIMMessage message);

    /**
     * 消息发送失败
     *
     * @param code
     * @param desc
     */
    void onSendMessageFail(int code, String desc);

    /**
     * 发送文字消息
     */
    void sendText();

    /**
     * 发送照片消息
     */
    void sendPhoto();

    /**
     * 发送图片消息
     */
    void sendImage();

    /**
     * 发送文件消息
     */
    void sendFile();

    /**
     * 发送视频消息
     */
    void sendVideo(String type);

    /**
     * 开始发送语音消息
     */
    void startSendVoice();

    /**
     * 结束发送语音消息
     */
    void endSendVoice();

    /**
     * 取消发送语音消息
     */
    void cancelSendVoice();

}
