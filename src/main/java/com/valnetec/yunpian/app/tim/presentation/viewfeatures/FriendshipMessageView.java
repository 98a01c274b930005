package com.valnetec.yunpian.app.tim.presentation.viewfeatures;

import com.tencent.TIMFriendFutureItem;

import java.util.List;

/**
 * 好友申请列表界面View接口
 */
public interface FriendshipMessageView {


    /**
     * 获取好友申请最后一条消息
     *
     * @param message 好友申请最后一条消息
     * @param unRead  未读消息条数
     */
    void onGetFriendshipLastMessage(TIMFriendFutureItem message, long unRead);

    /**
     * 获取好友申请信息
     *
     * @param message 好友申请消息
     */
    void onGetFriendshipMessage(List<TIMFriendFutureItem> message);
}
