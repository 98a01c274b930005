/*
 * Holds one group of the recommendation list and can delete its checked children from local
 * storage. deleteSelectedChild walks the children, collecting the card ids of checked rows and the
 * distinct user ids behind them. It then removes those cards from the card table and the
 * new-friend store and cleans the chat threads with those users. mChildEntities itself is not
 * altered, so callers must prune or reload it afterwards.
 */
package com.valnetec.yunpian.app.entity;

import com.valnetec.yunpian.app.dao.CardItemDao;
import com.valnetec.yunpian.app.message_channel.manager.ChatDbManager;
import com.valnetec.yunpian.app.say_say.details_page.new_friend.NewFriendManager;
import com.valnetec.yunpian.app.util.ConfigUtil;
import com.valnetec.yunpian.app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：用于显示推荐列表的父数据源类
 */
public class RecommendCardListGroup {

    //群组的唯一标识
    private int mGrpId;
    //群组的头部信息
    private ConfigUtil.GroupHeadInfo mGroupHeadInfo;
    //群组下所有数据
    private List<CardListChildEntity> mChildEntities;
    //是否是批量处理模式——默认是false
    private boolean mIsBatchOperMode;

    public RecommendCardListGroup(int grpId, ConfigUtil.GroupHeadInfo groupHeadInfo,
                                  List<CardListChildEntity> childEntities){
        this.mGrpId = grpId;
        this.mGroupHeadInfo = groupHeadInfo;
        this.mChildEntities = childEntities;
        this.mIsBatchOperMode = false;
    }

    /**
     * 删除当前分组中被选中的child
     */
    public void deleteSelectedChild(){
        //发送名片人的ID
        ArrayList<Integer> deleteUsers = new ArrayList<Integer>();
        //选中的名片的cardId
        List<String> selectedCardIds = new ArrayList<String>();
        // A null child list makes this throw NullPointerException. With no checked rows, empty id
        // lists are still passed to all three deletes below.
        int childSize = mChildEntities.size();
        CardListChildEntity childEntity;
        for (int i = 0; i< childSize; i++){
            childEntity = mChildEntities.get(i);
            if(childEntity.getIsChecked()){
                selectedCardIds.add(childEntity.getCardId());
                //同一个人只要加入一次deleteUsers即可
                if(!deleteUsers.contains(childEntity.getUserId())){
                    deleteUsers.add(childEntity.getUserId());
                }
            }
        }
        LogUtil.i("selectedCardIds : " +selectedCardIds.size());
        //批量删除被选中的名片
        new CardItemDao().bulkDeleteCardItem(selectedCardIds);
        //批量删除新朋友中被选中的名片
        NewFriendManager friendManager = new NewFriendManager();
        friendManager.newFriendsDb().bulkDelete(selectedCardIds);
        //删除这些人和我的会话
        ChatDbManager chatDbManager = new ChatDbManager();
        chatDbManager.cleanThread(deleteUsers);
    }

    public ConfigUtil.GroupHeadInfo getGroupHeadInfo() {
        return mGroupHeadInfo;
    }


    public List<CardListChildEntity> getChildEntities() {
        return mChildEntities;
    }


    public boolean getIsBatchOperMode() {
        return mIsBatchOperMode;
    }

    public void setIsBatchOperMode(boolean mIsBatchOperMode) {
        this.mIsBatchOperMode = mIsBatchOperMode;
    }

}
