/*
 * Reads the pending group join requests from TIMManager and passes the first item and the total
 * count to the view.
 */
package com.valnetec.yunpian.app.tim.presentation.presenter;

import com.valnetec.yunpian.app.tim.presentation.viewfeatures.GroupManageMessageView;
import com.tencent.TIMGroupPendencyItem;
import com.tencent.TIMManager;

import java.util.List;

/**
 * 群管理消息：取入群申请，最新一条及条数交给界面；没有申请时不通知
 */
public class GroupManagerPresenter {

    private GroupManageMessageView view;

    public GroupManagerPresenter(GroupManageMessageView view) {
        this.view = view;
    }

    public void getGroupManageLastMessage() {
        List<TIMGroupPendencyItem> list = TIMManager.getInstance().getGroupPendencies();
        // With no pending requests the view is not called at all, so whatever it showed before
        // stays on screen.
        if (!list.isEmpty()) {
            view.onGetGroupManageLastMessage(list.get(0), list.size());
        }
    }
}
