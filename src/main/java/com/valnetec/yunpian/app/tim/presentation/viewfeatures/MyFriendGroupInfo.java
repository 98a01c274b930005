/*
 * View contract for friend groups: one callback shows the list of groups, the other shows one
 * named group's member profiles.
 */
package com.valnetec.yunpian.app.tim.presentation.viewfeatures;

import com.tencent.TIMFriendGroup;
import com.tencent.TIMUserProfile;

import java.util.List;

public interface MyFriendGroupInfo extends MvpView {

    /**
     * 获取好友分组列表
     * @param list
     */
    void showMyGroupList(List<TIMFriendGroup> list);

    /**
     * 获取分组成员
     * @param groupName
     * @param friends
     */
    void showGroupMember(String groupName, List<TIMUserProfile> friends);

}
