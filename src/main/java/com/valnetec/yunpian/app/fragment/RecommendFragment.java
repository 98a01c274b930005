/*
 * Shows the current user's recommended contacts in an expandable list with three groups, and
 * handles the clicks made in that list. A CursorLoader reads rows for the user from
 * RecommendContentProvider, onLoadFinished sorts them into friend requests, platform
 * recommendations and friend recommendations in mCardListGroups, then posts a message that
 * mHandler turns into an adapter update or the empty-state view. Becoming visible starts
 * RecommendSyncService. The adapter calls back through OperListener, and those handlers record
 * behavior counts and fetch, request or introduce cards, or open a detail screen.
 */
package com.valnetec.yunpian.app.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.adapter.RecommendCardListAdapter;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.contentprovider.RecommendContentProvider;
import com.valnetec.yunpian.app.controller.CardManager;
import com.valnetec.yunpian.app.entity.CardListChildEntity;
import com.valnetec.yunpian.app.entity.RecommendCardListGroup;
import com.valnetec.yunpian.app.entity.RecommendFriend;
import com.valnetec.yunpian.app.network.ExchangeRequest;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.sync.RecommendSyncService;
import com.valnetec.yunpian.app.util.ConfigUtil;
import com.valnetec.yunpian.app.util.SortUtil;
import com.valnetec.yunpian.app.view.fgelv.FloatingGroupExpandableListView;
import com.valnetec.yunpian.app.view.fgelv.WrapperExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

public class RecommendFragment extends Fragment implements OperListener, LoaderManager.LoaderCallbacks<Cursor>{
    private String TAG = RecommendFragment.class.getName();

    private FloatingGroupExpandableListView flCardLists;
    private RecommendCardListAdapter mAdapter;
    /**
     * One list instance, handed to the adapter by mHandler and cleared at the start of every load,
     * so the adapter and the loader callback share it.
     */
    private List<RecommendCardListGroup> mCardListGroups = new ArrayList<RecommendCardListGroup>();
    private View mRootView;

    /**
     * onLoadFinished reads entries 0, 1 and 2, so when the cursor has rows this must hold at least
     * three header infos.
     */
    private List<ConfigUtil.GroupHeadInfo> mGroupHeadInfos;

    /**
     * Message codes: NO_DATA for a null cursor, EMPTY_DATA for a cursor with zero rows, HAVE_DATA
     * once the three groups are built.
     */
    private static final int HAVE_DATA = 1;
    private static final int NO_DATA = 2;
    private static final int EMPTY_DATA  = 3;  //游标中没有推荐数据

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so the
     * view work below runs later, after onLoadFinished has returned.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            if(msg.what == NO_DATA){
                showNoFriends();
            }else if(msg.what == EMPTY_DATA){
                // The list was just cleared, so the adapter is given no rows; NO_DATA leaves the
                // adapter untouched.
                mAdapter.setCardListGroups(mCardListGroups);
                showNoFriends();
            }else if(msg.what == HAVE_DATA){
                hideNoFriends();//显示有卡可以添加
                // The message may arrive after the activity has gone, so in that case the adapter
                // is not updated.
                if(getActivity() == null || getActivity().isFinishing()){
                }else{
                    mAdapter.setCardListGroups(mCardListGroups);
                }
            }
        };
    };

    /**
     * Factory that attaches an empty arguments bundle.
     */
    public static RecommendFragment getInstance() {
        RecommendFragment fragment = new RecommendFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGroupHeadInfos = getGroupHeadInfos();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_recommend, container, false);

        flCardLists = (FloatingGroupExpandableListView) mRootView.findViewById(R.id.flCardLists);
        mAdapter = new RecommendCardListAdapter(getActivity(), flCardLists);
        mAdapter.setOperListener(this);

        WrapperExpandableListAdapter wrapAdpater = new WrapperExpandableListAdapter(mAdapter);
        flCardLists.setAdapter(wrapAdpater);

        // Loader id 1; initLoader reuses an existing loader with this id when the view is
        // recreated, and redelivers its last cursor.
        getLoaderManager().initLoader(1, null, this);
        return mRootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            // Runs each time the page becomes visible; if the provider then notifies a change on
            // its URI, the CursorLoader delivers a fresh cursor to onLoadFinished.
            RecommendSyncService.startAction(getActivity());
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only rows for the logged-in user are read; the user id is turned into a string by
        // concatenation, and no sort order is passed because SortUtil orders each group
        // afterwards.
        String selectionClause = "user_id = ?";
        String selectionArgs[] = {YunPianApplication.getApplication().getUser_2().getUserId() + ""};
        return new CursorLoader(getActivity(),RecommendContentProvider.CONTENT_URI , RecommendFriend.PROJECTION, selectionClause, selectionArgs, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Clearing first means a null or empty cursor leaves no groups behind.
        mCardListGroups.clear();
        if (data == null) {
            mHandler.sendEmptyMessage(NO_DATA);
        } else if(data.getCount() == 0){
            mHandler.sendEmptyMessage(EMPTY_DATA);
        }else {
            List<CardListChildEntity> reqChildEntities = new ArrayList<CardListChildEntity>();
            List<CardListChildEntity> platformRecChildEntities = new ArrayList<CardListChildEntity>();
            List<CardListChildEntity> recommendChildEntities = new ArrayList<CardListChildEntity>();
            // A cursor that is delivered again may already be past its end, so it is rewound
            // before iterating.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                RecommendFriend friend = new RecommendFriend(data);
                CardListChildEntity child = new CardListChildEntity(friend);
                // Type 1 is a friend request and shows the connection value, type 2 a friend
                // recommendation, type 3 a platform recommendation; rows of any other type are
                // dropped.
                if(friend.type == 1){
                    child.setIsShowConnectionValue(true); //置为显示连接关系
                    reqChildEntities.add(child);
                }else if(friend.type == 2){
                    recommendChildEntities.add(child);
                }else if (friend.type == 3) {
                    platformRecChildEntities.add(child);
                }
            }
            SortUtil sort=new SortUtil();
            sort.sortCharacterUp(reqChildEntities);
            sort.sortCharacterUp(recommendChildEntities);
            sort.sortCharacterUp(platformRecChildEntities);

            // The group id equals the list index, and both match the groupId tested in btnClick
            // and viewClick. Example: rows of types 2, 3, 1 give the type-1 row to group 0, the
            // type-3 row to group 1 and the type-2 row to group 2.
            RecommendCardListGroup reqGroup = new RecommendCardListGroup(0, mGroupHeadInfos.get(0), reqChildEntities);//好友请求
            RecommendCardListGroup platformRecGroup = new RecommendCardListGroup(1, mGroupHeadInfos.get(1), platformRecChildEntities);//平台推荐
            RecommendCardListGroup recommendGroup = new RecommendCardListGroup(2, mGroupHeadInfos.get(2), recommendChildEntities);//好友推荐

            mCardListGroups.add(reqGroup);
            mCardListGroups.add(platformRecGroup);
            mCardListGroups.add(recommendGroup);

            // All three groups are added even when some are empty.
            mHandler.sendEmptyMessage(HAVE_DATA);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Only the background and the message text change; the list stays in place.
     */
    private void showNoFriends() {
        mRootView.setBackgroundResource(R.drawable.bg_no_recommend);
        mRootView.findViewById(R.id.tv_no_friends).setVisibility(View.VISIBLE);
    }

    private void hideNoFriends() {
        mRootView.setBackgroundResource(R.drawable.bg);
        mRootView.findViewById(R.id.tv_no_friends).setVisibility(View.GONE);
    }

    /**
     * Returns the configured header list as it is, including null.
     */
    private List<ConfigUtil.GroupHeadInfo> getGroupHeadInfos() {
        ConfigUtil configUtil = new ConfigUtil();
        List<ConfigUtil.GroupHeadInfo> recmmdGrpInfos = configUtil.getRecommendGroupHeadInfos();
        if (recmmdGrpInfos == null) {
            recmmdGrpInfos = null;
        }
        return recmmdGrpInfos;
    }

    /**
     * Sorts the given list in place: itemId 0 uses sortCharacterUp, 1 sortWeightDown, 2
     * sortMutualNumDown, and any other value leaves it unchanged. The adapter is not notified
     * here.
     */
    public void sortGroup(List<CardListChildEntity> childEntities, int groupId, int itemId) {
        SortUtil sort=new SortUtil();
        if(itemId == 0){
            sort.sortCharacterUp(childEntities);
        }else if(1 == itemId){
            sort.sortWeightDown(childEntities);
        }else if(2 == itemId){
            sort.sortMutualNumDown(childEntities);
        }
    }


    /**
     * Dispatches on group: group 0 records a count, fetches the card and removes the child from
     * adapter group 0; group 1 asks the platform for an exchange with source "card_detail" and
     * records nothing; group 2 records a count and starts an introduction.
     */
    @Override
    public void btnClick(View view, CardListChildEntity childEntity, int groupId, int childId) {
        CardManager ctrl = new CardManager(getActivity());
        if (groupId == 0) {//好友请求
            UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.C_BTN_REQ_CARD);  //处理记录
            ctrl.fetchCard(childEntity.getCardId());
            this.mAdapter.removeChild(0,childEntity);
        }else if(1 == groupId){     //向平台请求卡片
            ExchangeRequest.askPlatformExchange(childEntity.getUserId(), "card_detail");
        }else if(2 == groupId){     //直接介绍
            UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.C_BTN_REQ_RECOMMEND);  //处理记录
            ctrl.introduce(getActivity(), childEntity.getCardId(), childEntity.getUserId(), childEntity.getHeadUrl(), childEntity.getName());
        }
    }

    @Override
    public void longClick(int groupIndex, int childIndex) {
        return;
    }

    @Override
    public void viewClick(CardListChildEntity child, int groupId, int childId) {
        // The detail screen is opened for the child's user id whatever the group, after a behavior
        // code chosen by groupId is recorded.
        Intent intent = new Intent();
        intent.putExtra("user_id", child.getUserId());
        intent.setClass(getActivity(), CardDetailActivity.class);


        if (groupId==0){
            UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.C_DETAIL_FROM_REQ); //处理记录
        }
        if (groupId==1){
            UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.C_DETAIL_FROM_SYS_RECMMD); //处理记录
        }
        if (groupId==2){
            UserBehaviorCountService.recordUserBehavior(getActivity(), 354); //处理记录
        }
        startActivity(intent);
    }

    @Override
    public void onGroupClick(int groupIndex, View convertView) {
        if (groupIndex == 0) {
            UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.C_REQUIRE_CARD_LIST);  //处理记录
        }
        if (groupIndex == 1) {
            UserBehaviorCountService.recordUserBehavior(getActivity(), 170);  //处理记录

        }
    }

    @Override
    public void deleteAllChildShow() {

    }
}
