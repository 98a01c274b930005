/*
 * Merges two separately delivered data sets, the friend group definitions and the friend list,
 * into a list of CardListGroup objects and hands that list to MyFriendsActivity.updateUI. onCreate
 * must run first, since both callbacks read the resources and the activity it stores. Each
 * callback records its data, sets its loaded flag and calls assembleData, which does nothing until
 * both flags are true. After that, every further callback from either side rebuilds the whole
 * grouping from scratch. onDestroy drops the held references.
 */
package com.valnetec.yunpian.app.fragment;

import android.content.res.Resources;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.mine.MyFriendsActivity;
import com.valnetec.yunpian.app.database.Friend;
import com.valnetec.yunpian.app.entity.CardListChildEntity;
import com.valnetec.yunpian.app.entity.CardListGroup;
import com.valnetec.yunpian.app.entity.FriendGroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织排排对数据
 */
public class CardListDataHelper {

    /**
     * Fixed header ids added by addHeadInfoFooter; assembleData would place any friend whose group
     * id equals one of them under that header.
     */
    public final static int WATT_EXCHANGE_GRP_ID = 300; //等待交换GroupId
    public final static int WATI_INVITE_GRP_ID = 301;//等待邀请GroupId

    /**
     * Rebuilt on every group callback; the order of entries here is the order of groups passed to
     * updateUI.
     */
    private List<GroupHeadInfo> groupHeadInfos;

    private MyFriendsActivity mActivity;

    private Resources mResources;

    private List<Friend> mFriendList;

    private List<CardListGroup> mCardListGroups = new ArrayList<>();

    /**
     * Both flags are only ever set to true, so once both loads have arrived, each later callback
     * triggers a full rebuild.
     */
    private boolean mIsFriendGroupDataLoaded = false;

    private boolean mIsFriendListDataLoaded = false;

    public void onCreate(MyFriendsActivity activity) {
        mResources = activity.getResources();
        mActivity = activity;
    }

    public void onGetMyFriendGroups(List<FriendGroupEntity> friendGroupEntities) {
        // Starts a new header list each time, so repeated group callbacks do not pile up duplicate
        // headers; the id 0 default group is always first.
        addHeadInfoHeader();
        if (friendGroupEntities != null && !friendGroupEntities.isEmpty()) {
            for (int i = 0; i < friendGroupEntities.size(); i++) {
                FriendGroupEntity friendGroupEntity = friendGroupEntities.get(i);
                GroupHeadInfo groupHeadInfo = new GroupHeadInfo();
                groupHeadInfo.grpId = friendGroupEntity.getGroupId();
                groupHeadInfo.grpName = friendGroupEntity.getGroupName();
                groupHeadInfo.operType = mResources.getString(R.string.my_friends_tip);
                groupHeadInfos.add(groupHeadInfo);
            }
        }
        // Set even for null or empty input, so a missing group list still yields the single
        // default group.
        mIsFriendGroupDataLoaded = true;
        assembleData();
    }

    public void onGetMyFriendList(List<Friend> friendList) {
        mFriendList = friendList;
        mIsFriendListDataLoaded = true;
        assembleData();
    }

    private void addHeadInfoHeader() {
        groupHeadInfos = new ArrayList<GroupHeadInfo>();
        GroupHeadInfo goodFriends = new GroupHeadInfo();
        goodFriends.grpId = 0;
        goodFriends.grpName = mResources.getString(R.string.my_friends);
        goodFriends.operType = mResources.getString(R.string.my_friends_tip);
        groupHeadInfos.add(goodFriends);
    }

    /**
     * 等待交换-等待邀请
     */
    @SuppressWarnings("unused")
    private void addHeadInfoFooter() {
        GroupHeadInfo waitExchange = new GroupHeadInfo();
        waitExchange.grpId = WATT_EXCHANGE_GRP_ID;
        waitExchange.grpName = mResources.getString(R.string.wait_exchange);
        waitExchange.operType = mResources.getString(R.string.wait_exchange_tip);
        groupHeadInfos.add(waitExchange);

        GroupHeadInfo waitInvite = new GroupHeadInfo();
        waitInvite.grpId = WATI_INVITE_GRP_ID;
        waitInvite.grpName = mResources.getString(R.string.wait_invite);
        waitInvite.operType = mResources.getString(R.string.wait_invite_tip);
        groupHeadInfos.add(waitInvite);
    }

    /**
     * Each friend goes to the first group whose grpId equals the friend's group id, and only
     * categories 1 and 2 qualify. For example, a category 1 friend with group id 0 lands in the
     * default group, a category 3 friend is dropped, and a friend with group id 7 is dropped when
     * no header has id 7.
     */
    private void assembleData() {
        if (mIsFriendListDataLoaded && mIsFriendGroupDataLoaded) {
            //组装CardListGroup
            mCardListGroups = new ArrayList<>();
            //先一次性添加组头和空组信息
            for (GroupHeadInfo groupHeadInfo : groupHeadInfos) {
                CardListGroup cardListGroup = new CardListGroup(groupHeadInfo);
                mCardListGroups.add(cardListGroup);
            }

            if (mFriendList != null && !mFriendList.isEmpty()) {

                //遍历好友列表
                for (Friend friend : mFriendList) {
                    CardListGroup tempGroup = null;
                    //查找好友所属的CardListGroup
                    for (CardListGroup cardListGroup : mCardListGroups) {

                        // The category test does not depend on the group being checked, so for
                        // other categories no group matches and tempGroup stays null.
                        if (friend.getCategory() == 1 ||
                                friend.getCategory() == 2) {
                            //将数据添加到对应分组id里面
                            if (friend.getGroupId() == cardListGroup.getGroupHeadInfo().grpId) {
                                tempGroup = cardListGroup;
                                break;
                            }
                        }
                    }

                    if (tempGroup != null) {
                        CardListChildEntity cardListChildEntity = new CardListChildEntity(friend);
                        tempGroup.addChildEntity(cardListChildEntity);
                    }
                }
                // The flag is true whenever the friend list is non-empty, even if no friend
                // matched a group.
                mActivity.updateUI(mCardListGroups, true);

            } else {
                //通知刷新界面
                mActivity.updateUI(mCardListGroups, false);
            }
        }
    }

    /**
     * Releases the activity and data references once the screen is finished with this helper.
     */
    public void onDestroy() {
        mActivity = null;
        mFriendList = null;
        mCardListGroups = null;
        groupHeadInfos = null;
    }

    public class GroupHeadInfo {
        public int grpId;
        public String grpName;
        public String operType;
    }
}
