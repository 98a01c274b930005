/*
 * Turns a Tencent TIMMessage into the app's Message subclass, chosen by the type of the message's
 * first element, so each kind can be parsed and shown in its own way.
 */
package com.valnetec.yunpian.app.tim.model;

import com.tencent.TIMMessage;

/**
 * 消息建造者，将TIMMessage转换为Message
 *
 */
public class MessageFactory {

    /**
     * The private constructor blocks instantiation, so the class is only used through its static
     * method.
     */
    private MessageFactory(){

    }

    /**
     * 根据不同的消息类型实例化不同的对象
     * @param message 腾讯云TIMMessage消息
     * @return 返回Message，解析成不同的message显示
     */
    public static Message getMessage(TIMMessage message){
        Message mMessage = null;
        // Only element 0 decides the class. Text and Face both become TextMessage. An element type
        // not listed here leaves the result null, so callers must handle a null return.
        switch (message.getElement(0).getType()){
            case Text:
            case Face:
                mMessage = new TextMessage(message);
                break;
            case Image:
                mMessage = new ImageMessage(message);
                break;
            case Sound:
                mMessage = new VoiceMessage(message);
                break;
            case Video:
                mMessage = new VideoMessage(message);
                break;
            case GroupTips:
                mMessage = new GroupTipMessage(message);
                break;
            case File:
                mMessage = new FileMessage(message);
                break;
            case Custom:
                mMessage = new CustomMessage(message);
                break;
        }
        return mMessage;
    }
}
