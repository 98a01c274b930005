/*
 * Holds one group of the avatar, received-card or sent-card list. It keeps a group id, a header,
 * the child rows and a batch-mode flag, all set in the constructor and replaceable through
 * setters. The child list is stored by reference, so changes a caller makes to that list show
 * through getChildEntities.
 */
package com.valnetec.yunpian.app.entity;

import com.valnetec.yunpian.app.util.ConfigUtil;

import java.util.List;

/**
 * 功能：用于显示头像列表、收到的名片和发出的名片的父数据源类
 */
public class FriendOfCardListGroup {

    //群组的唯一标识
    private int mGrpId;
    //分组的头部信息
    private ConfigUtil.GroupHeadInfo mGroupHeadInfo;
    //该分组下的所有数据
    private List<FriendOfCardListChildEntity> mChildEntities;
    //是否是批量处理模式——默认是false
    private boolean mIsBatchOperMode;

    public FriendOfCardListGroup(int grpId, ConfigUtil.GroupHeadInfo groupHeadInfo,
                                 List<FriendOfCardListChildEntity> childEntities){
        this.mGrpId = grpId;
        this.mGroupHeadInfo = groupHeadInfo;
        this.mChildEntities = childEntities;
        // Batch mode always starts off, whatever the caller passes; only setIsBatchOperMode turns
        // it on.
        this.mIsBatchOperMode = false;
    }

    public int getGrpId() {
        return mGrpId;
    }

    public void setGrpId(int grpId) {
        this.mGrpId = grpId;
    }

    public ConfigUtil.GroupHeadInfo getGroupHeadInfo() {
        return mGroupHeadInfo;
    }

    public void setGroupHeadInfo(ConfigUtil.GroupHeadInfo groupHeadInfo) {
        this.mGroupHeadInfo = groupHeadInfo;
    }

    /**
     * Returns the same list instance given to the constructor or setter, not a copy, and null if
     * null was given.
     */
    public List<FriendOfCardListChildEntity> getChildEntities() {
        return mChildEntities;
    }

    public void setChildEntities(List<FriendOfCardListChildEntity> childEntities) {
        this.mChildEntities = childEntities;
    }

    public boolean getIsBatchOperMode() {
        return mIsBatchOperMode;
    }

    public void setIsBatchOperMode(boolean mIsBatchOperMode) {
        this.mIsBatchOperMode = mIsBatchOperMode;
    }
}
