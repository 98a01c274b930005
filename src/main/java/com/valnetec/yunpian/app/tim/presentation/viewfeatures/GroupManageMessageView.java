package com.valnetec.yunpian.app.tim.presentation.viewfeatures;

import com.tencent.TIMGroupPendencyItem;

import java.util.List;

/**
 * 群消息管理列表界面View接口
 */
public interface GroupManageMessageView {


    /**
     * 获取群申请最后一条消息
     *
     * @param message 群申请最后一条消息
     * @param unRead  未读的消息条数
     */
    void onGetGroupManageLastMessage(TIMGroupPendencyItem message, long unRead);

    /**
     * 获取群申请信息
     *
     * @param message 群申请消息
     */
    void onGetGroupManageMessage(List<TIMGroupPendencyItem> message);
}
