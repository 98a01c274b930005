/*
 * Turns the IM SDK's new-message callback into Observable notifications. The single instance
 * registers itself with TIMManager when the class is first used. Each incoming message goes
 * through CustomMessage.msgProc first, and then every observer receives it as the update data.
 */
package com.valnetec.yunpian.app.tim.presentation.event;

import com.valnetec.yunpian.app.tim.model.CustomMessage;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;
import java.util.Observable;

/**
 * 消息通知事件：收到的每条IM消息先经CustomMessage处理（好友请求等），再通知观察者（数据为TIMMessage）
 */
public class MessageEvent extends Observable implements TIMMessageListener {

    private static final MessageEvent instance = new MessageEvent();

    private MessageEvent() {
        TIMManager.getInstance().addMessageListener(this);
    }

    public static MessageEvent getInstance() {
        return instance;
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        for (TIMMessage msg : list) {
            CustomMessage.msgProc(msg);
            // The changed flag is set again for each message because notifyObservers clears it.
            // Without this, only the first message of a batch would reach the observers.
            setChanged();
            notifyObservers(msg);
        }
        return false;
    }

    /**
     * 注销时调用：去掉所有观察者，下次登录时各自重新登记
     */
    public void clear() {
        deleteObservers();
    }
}
