/*
 * A single process-wide Observable for friendship changes, reached through getInstance(). Calling
 * init() removes every observer, so each login starts with none registered.
 */
package com.valnetec.yunpian.app.tim.presentation.event;

import java.util.Observable;

/**
 * 好友关系变更通知；每次登录前 init() 清掉上一会话的观察者
 */
public class FriendshipEvent extends Observable {

    private static final FriendshipEvent instance = new FriendshipEvent();

    private FriendshipEvent() {
    }

    public static FriendshipEvent getInstance() {
        return instance;
    }

    public void init() {
        deleteObservers();
    }
}
