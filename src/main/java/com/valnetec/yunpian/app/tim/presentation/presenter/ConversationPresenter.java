/*
 * Feeds the conversation list screen. getConversation() reads every conversation from TIMManager
 * and hands the list to the view, followed by each conversation's last message. After that, the
 * presenter observes the MessageEvent and RefreshEvent singletons: new messages update single
 * rows, and a refresh reloads the whole list. stop() has to be called when the screen goes away,
 * because both singletons keep strong references to their observers.
 */
package com.valnetec.yunpian.app.tim.presentation.presenter;

import com.valnetec.yunpian.app.tim.model.CustomMessage;
import com.valnetec.yunpian.app.tim.presentation.event.MessageEvent;
import com.valnetec.yunpian.app.tim.presentation.event.RefreshEvent;
import com.valnetec.yunpian.app.tim.presentation.viewfeatures.ConversationView;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 会话列表：读取SDK中的会话及其最后一条消息，之后跟随新消息和会话同步刷新界面
 */
public class ConversationPresenter implements Observer {

    private ConversationView view;

    /**
     * Registering here ties this presenter and its view to two process-wide singletons until
     * stop() runs.
     */
    public ConversationPresenter(ConversationView view) {
        MessageEvent.getInstance().addObserver(this);
        RefreshEvent.getInstance().addObserver(this);
        this.view = view;
    }

    @Override
    public void update(Observable observable, Object data) {
        // The source of the notification decides the data type: MessageEvent passes a TIMMessage,
        // and RefreshEvent passes null.
        if (observable instanceof MessageEvent) {
            TIMMessage msg = (TIMMessage) data;
            CustomMessage.updateFriendshipView(msg, view);
            view.updateMessage(msg);
        } else if (observable instanceof RefreshEvent) {
            // A refresh rebuilds the list from scratch before the view redraws.
            getConversation();
            view.refresh();
        }
    }

    public void getConversation() {
        List<TIMConversation> list = new ArrayList<TIMConversation>();
        long count = TIMManager.getInstance().getConversationCount();
        // Conversations are read by index from 0 to count-1. With a count of 0, the view gets an
        // empty list.
        for (long i = 0; i < count; i++) {
            list.add(TIMManager.getInstance().getConversationByIndex(i));
        }
        view.initView(list);
        // initView receives the full list before any last message is pushed, so each updateMessage
        // call has a row to land on.
        for (TIMConversation conversation : list) {
            TIMMessage last = conversation.getLastMsg();
            // A conversation that holds no messages returns null here and is skipped.
            if (last != null) {
                view.updateMessage(last);
            }
        }
    }

    /**
     * 界面销毁时调用：不再接收消息和同步事件
     */
    public void stop() {
        MessageEvent.getInstance().deleteObserver(this);
        RefreshEvent.getInstance().deleteObserver(this);
    }

    public boolean delConversation(TIMConversationType type, String id) {
        return TIMManager.getInstance().deleteConversation(type, id);
    }
}
