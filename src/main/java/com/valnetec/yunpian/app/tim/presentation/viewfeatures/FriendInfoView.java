/*
 * View contract that receives a list of user profiles to display.
 */
package com.valnetec.yunpian.app.tim.presentation.viewfeatures;

import com.tencent.TIMUserProfile;

import java.util.List;

/**
 * 好友信息界面view接口
 */
public interface FriendInfoView {

    void showUserInfo(List<TIMUserProfile> users);

}
