/*
 * Passes the IM SDK's refresh callback on to observers as a notification that carries no data. The
 * single instance installs itself as TIMManager's refresh listener when the class is first used.
 */
package com.valnetec.yunpian.app.tim.presentation.event;

import com.tencent.TIMManager;
import com.tencent.TIMRefreshListener;

import java.util.Observable;

/**
 * 会话列表同步完成（登录后）时通知观察者
 */
public class RefreshEvent extends Observable implements TIMRefreshListener {

    private static final RefreshEvent instance = new RefreshEvent();

    private RefreshEvent() {
        TIMManager.getInstance().setRefreshListener(this);
    }

    public static RefreshEvent getInstance() {
        return instance;
    }

    @Override
    public void onRefresh() {
        setChanged();
        notifyObservers();
    }
}
