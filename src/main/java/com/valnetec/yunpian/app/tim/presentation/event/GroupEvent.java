/*
 * A single process-wide Observable for group changes, reached through getInstance(). Calling
 * init() removes every observer, so each new login starts with none registered.
 */
package com.valnetec.yunpian.app.tim.presentation.event;

import java.util.Observable;

/**
 * 群组变更通知；每次登录前 init() 清掉上一会话的观察者
 */
public class GroupEvent extends Observable {

    private static final GroupEvent instance = new GroupEvent();

    private GroupEvent() {
    }

    public static GroupEvent getInstance() {
        return instance;
    }

    public void init() {
        deleteObservers();
    }
}
