package com.valnetec.yunpian.app.tim.presentation.viewfeatures;

import com.tencent.TIMFriendStatus;

/**
 * 关系链管理界面view接口
 */
public interface FriendshipManageView {


    /**
     * 删除好友
     *
     * @param status 删除结果
     */
    void onDelFriend(TIMFriendStatus status);

    /**
     * 加好友
     *
     * @param status 增加结果
     */
    void onAddFriend(TIMFriendStatus status);

    /**
     * 修改分组
     *
     * @param status    修改结果
     * @param groupName 分组名
     */
    void onChangeGroup(TIMFriendStatus status, String groupName);
}
