/*
 * Merges two separately delivered results, the friend groups and the card list, into the grouped
 * list the card holder fragment shows. onGetMyFriendGroups builds the group headers in display
 * order: a fixed first header with id 0, one header per friend group, then two fixed headers with
 * ids 300 and 301. onGetMyCardList stores the cards. Each callback sets its own loaded flag and
 * calls assembleData, which does nothing until both flags are set, so the two results may arrive
 * in either order. assembleData then files each card under its header and passes the groups to
 * MyCardHolderFragment.updateUI; onCreate must run first because building headers reads the
 * fragment's Resources.
 */
package com.valnetec.yunpian.app.fragment;

import android.content.res.Resources;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.entity.CardEntity;
import com.valnetec.yunpian.app.entity.CardListChildEntity;
import com.valnetec.yunpian.app.entity.CardListGroup;
import com.valnetec.yunpian.app.entity.FriendGroupEntity;

import java.util.ArrayList;
import java.util.List;

public class MyCardHolderDataHelper {

    /**
     * Built again on every assembly, and cleared and refilled in place rather than replaced.
     */
    private List<CardListGroup> mCardListGroups = new ArrayList<CardListGroup>();
    /**
     * Recreated by addHeadInfoHeader on every friend-group callback; its order becomes the order
     * of the groups shown.
     */
    private List<GroupHeadInfo> groupHeadInfos;
    private List<CardEntity> mCardEntities;
    private Resources mResources;
    private MyCardHolderFragment mFragment;
    /**
     * Neither flag is ever reset, so once both results have arrived, any later callback
     * reassembles at once using the latest copy of the other result.
     */
    private boolean mIsFriendGroupDataLoaded = false;
    private boolean mIsCardEntityDataLoaded = false;

    /**
     * Header id for the group that receives every category-2 card; 301 below does the same for
     * category-3 cards.
     */
    public static final int WATT_EXCHANGE_GRP_ID = 300;
    public static final int  WATI_INVITE_GRP_ID = 301;



    /**
     * Must be called before either data callback, since header building calls getString on
     * mResources.
     */
    public void onCreate(MyCardHolderFragment fragment) {
        mResources = fragment.getResources();
        mFragment = fragment;
    }

    /**
     * A null or empty list still yields three headers (id 0, 300 and 301), so the fixed groups
     * always appear.
     */
    public  void onGetMyFriendGroups(List<FriendGroupEntity> friendGroupEntities) {
        addHeadInfoHeader();
        if (friendGroupEntities != null && !friendGroupEntities.isEmpty()) {
            for (int i = 0; i < friendGroupEntities.size(); i++) {
                FriendGroupEntity friendGroupEntity = friendGroupEntities.get(i);
                GroupHeadInfo groupHeadInfo = new GroupHeadInfo();
                groupHeadInfo.grpId = friendGroupEntity.getGroupId();
                groupHeadInfo.grpName = friendGroupEntity.getGroupName();
                // Each header gets its own array holding the two sort labels in the same order.
                String[] sortItems = {mResources.getString(R.string.require_sort_character), mResources.getString(R.string.require_sort_contacts)};
                groupHeadInfo.spinnerItem = sortItems;
                // Friend groups reuse the tip text of the fixed first header.
                groupHeadInfo.operType = mResources.getString(R.string.my_friends_tip);
                groupHeadInfos.add(groupHeadInfo);
            }
        }
        addHeadInfoFooter();
        mIsFriendGroupDataLoaded = true;
        assembleData();
    }

    public void onGetMyCardList(List<CardEntity> cardEntities) {
        mCardEntities = cardEntities;
        mIsCardEntityDataLoaded = true;
        assembleData();
    }

    private void addHeadInfoHeader() {
        // A new list on each call, so a repeated group callback replaces the headers instead of
        // appending to them.
        groupHeadInfos = new ArrayList<GroupHeadInfo>();

        GroupHeadInfo groupHeadInfo = new GroupHeadInfo();
        // Id 0 means category-1 cards whose group id is 0 are filed under this header.
        groupHeadInfo.grpId = 0;
        groupHeadInfo.grpName = mResources.getString(R.string.my_friends);
        String[] sortItems = {mResources.getString(R.string.require_sort_character), mResources.getString(R.string.require_sort_contacts)};
        groupHeadInfo.spinnerItem = sortItems;
        groupHeadInfo.operType = mResources.getString(R.string.my_friends_tip);
        groupHeadInfos.add(groupHeadInfo);
    }

    private void addHeadInfoFooter() {

        GroupHeadInfo groupHeadInfo = new GroupHeadInfo();
        groupHeadInfo.grpId = WATT_EXCHANGE_GRP_ID;
        groupHeadInfo.grpName = mResources.getString(R.string.wait_exchange);
        String[] sortItems = {mResources.getString(R.string.require_sort_character), mResources.getString(R.string.require_sort_contacts)};
        groupHeadInfo.spinnerItem = sortItems;
        groupHeadInfo.operType = mResources.getString(R.string.wait_exchange_tip);
        groupHeadInfos.add(groupHeadInfo);

        GroupHeadInfo groupHeadInfo1 = new GroupHeadInfo();
        groupHeadInfo1.grpId = WATI_INVITE_GRP_ID;
        groupHeadInfo1.grpName = mResources.getString(R.string.wait_invite);
        String[] sortItems1 = {mResources.getString(R.string.require_sort_character), mResources.getString(R.string.require_sort_contacts)};
        groupHeadInfo1.spinnerItem = sortItems1;
        groupHeadInfo1.operType = mResources.getString(R.string.wait_invite_tip);
        groupHeadInfos.add(groupHeadInfo1);
    }



    /**
     * Cards are filed by category: a category-1 card goes to the first header whose grpId equals
     * its group id, category 2 goes to header 300 and category 3 to header 301. For example, a
     * category-1 card with group id 5 lands in the header built from friend group 5. A category-1
     * card whose group id matches no header, or a card with any other category, is skipped.
     */
    private void assembleData() {
        if (mIsCardEntityDataLoaded && mIsFriendGroupDataLoaded) {
            mCardListGroups.clear();
            for (GroupHeadInfo groupHeadInfo : groupHeadInfos) {
                CardListGroup cardListGroup = new CardListGroup(groupHeadInfo);
                mCardListGroups.add(cardListGroup);
            }

            // The flag sent to updateUI depends only on whether the card list is non-empty, not on
            // whether any card found a group.
            if (mCardEntities != null && !mCardEntities.isEmpty()) {
                for (CardEntity cardEntity : mCardEntities) {
                    CardListGroup tempGroup = null;
                    for (CardListGroup cardListGroup : mCardListGroups) {
                        if (cardEntity.getCategory() == 1 &&
                                cardEntity.getGroupId() == cardListGroup.getGroupHeadInfo().grpId) {
                            tempGroup = cardListGroup;
                            break;
                        } else if (cardEntity.getCategory() == 2 &&
                                cardListGroup.getGroupHeadInfo().grpId == MyCardHolderDataHelper.WATT_EXCHANGE_GRP_ID){
                            tempGroup = cardListGroup;
                            break;
                        } else if (cardEntity.getCategory() == 3 &&
                                cardListGroup.getGroupHeadInfo().grpId == MyCardHolderDataHelper.WATI_INVITE_GRP_ID){
                            tempGroup = cardListGroup;
                            break;
                        }
                    }
                    if (tempGroup != null) {
                        CardListChildEntity cardListChildEntity = new CardListChildEntity(cardEntity);
                        tempGroup.addChildEntity(cardListChildEntity);
                    }
                }
                mFragment.updateUI(mCardListGroups, true);
            } else {
                //没有数据，也需要显示操作的顺序
                mFragment.updateUI(mCardListGroups, false);
            }
        }
    }

    public void onDestroy() {
        mFragment = null;
        mCardEntities = null;
        mCardListGroups = null;
        groupHeadInfos = null;
    }

    /**
     * Plain holder for one group header: its id, title, tip text and the sort labels offered for
     * it.
     */
    public class GroupHeadInfo {
        public int grpId;
        public String grpName;
        public String operType;
        public String[] spinnerItem;
    }
}
