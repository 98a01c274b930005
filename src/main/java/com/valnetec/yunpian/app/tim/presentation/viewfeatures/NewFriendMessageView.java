package com.valnetec.yunpian.app.tim.presentation.viewfeatures;

import com.valnetec.yunpian.app.database.new_friends.NewFriend;

import java.util.List;

/**
 * 好友申请列表界面View接口
 */
public interface NewFriendMessageView {


    /**
     * 获取新朋友申请最后一条消息
     *
     * @param message 新朋友申请最后一条消息
     * @param unRead  未读消息条数
     */
    void onGetNewFriendLastMessage(NewFriend message, long unRead);

    /**
     * 获取新朋友申请信息
     *
     * @param message 新朋友申请消息
     */
    void onGetNewFriendMessage(List<NewFriend> message);
}
