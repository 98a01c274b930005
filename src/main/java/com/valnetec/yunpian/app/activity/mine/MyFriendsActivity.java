/*
 * Shows the user's friends as a grouped, expandable card list and opens the search, add-friend and
 * card-detail screens from it. onCreate sets up the views, then asks FriendGroupManager for groups
 * and FriendManager for friends. Each answer comes back on EventBus under its own tag to a
 * @Subscriber method, which passes it to CardListDataHelper. A local broadcast receiver hides the
 * loading dialog that startSync shows when it starts a login sync. onDestroy undoes the EventBus
 * and broadcast registrations and releases the helper.
 */
package com.valnetec.yunpian.app.activity.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.AddContactsActivity;
import com.valnetec.yunpian.app.activity.FriendGroupManagerActivity;
import com.valnetec.yunpian.app.activity.SearchFriendActivity;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.adapter.CardListAdapter;
import com.valnetec.yunpian.app.annotation.Id;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.controller.FriendGroupManager;
import com.valnetec.yunpian.app.controller.FriendManager;
import com.valnetec.yunpian.app.entity.CardListChildEntity;
import com.valnetec.yunpian.app.entity.CardListGroup;
import com.valnetec.yunpian.app.fragment.CardListDataHelper;
import com.valnetec.yunpian.app.fragment.OperListener;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.sync.LoginSyncService;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.valnetec.yunpian.app.view.fgelv.FloatingGroupExpandableListView;
import com.valnetec.yunpian.app.view.fgelv.WrapperExpandableListAdapter;

import java.lang.reflect.Field;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MyFriendsActivity extends BaseActivity implements OperListener{
    private static final String TAG = MyFriendsActivity.class.getSimpleName();
    /**
     * Tag sent with the group request and matched by onGetMyFriendGroups; keeping it apart from
     * EVENT_GET_FRIEND_LIST stops group and friend-list replies on the shared bus from reaching
     * the wrong subscriber.
     */
    private static final String EVENT_TAG = "MyFriendsActivity";
    private static final String EVENT_GET_FRIEND_LIST = "onGetFriendList";

    @Id
    private ImageView ivRightBtn;
    @Id
    private TextView tvRightBtn;

    private boolean isShowingDialog;
    /**
     * Built on the first showPopupMenu call and reused by every later call.
     */
    private PopupMenu mPopupMenu;
    @Id
    private FloatingGroupExpandableListView flCardLists;
    @Id
    private RelativeLayout rlNoFriends;
    private TextView mSyncView;
    private CardListDataHelper mDataHelper;
    private CardListAdapter mAdapter;
    private FriendManager mFriendManager;
    private CardListChildEntity mChildEntity;
    private RelativeLayout mSyncContactsAdding;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friends);
        ToolBarUtil.setToolBar(this, true, R.drawable.ic_add_black, 2);
        tvRightBtn.setText(getString(R.string.cancel));
        // Registered before the requests below go out, so replies posted under EVENT_TAG and
        // EVENT_GET_FRIEND_LIST can reach the subscriber methods.
        EventBus.getDefault().register(this);

        // init has to run before the requests, because both subscribers use mDataHelper and init
        // is where it is created.
        init();
        FriendGroupManager.getInstance().getAllGroups(this, EVENT_TAG);
        mFriendManager = new FriendManager();
        mFriendManager.getFriendList(this, EVENT_GET_FRIEND_LIST);
        // The receiver is registered before startSync, so the finish broadcast that hides the
        // dialog has somewhere to land.
        resumeSyncReceiver();
        startSync();
    }

    private void init() {
        View headerView = findViewById(R.id.search_layout);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyFriendsActivity.this, SearchFriendActivity.class);
                startActivity(intent);
            }
        });

        mAdapter = new CardListAdapter(this, flCardLists);
        // Item, group and delete events from the adapter come back to this activity through the
        // OperListener callbacks below.
        mAdapter.setOperListener(this);
        WrapperExpandableListAdapter wrapAdpater = new WrapperExpandableListAdapter(mAdapter);
        flCardLists.setAdapter(wrapAdpater);
        rlNoFriends = (RelativeLayout) findViewById(R.id.rlNoFriends);
        mDataHelper = new CardListDataHelper();
        // The helper receives this activity on creation and is released in onDestroy.
        mDataHelper.onCreate(this);

        ImageView rightBtn = (ImageView) findViewById(R.id.ivRightBtn);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyFriendsActivity.this, AddFriendsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The dialog is shown and LoginSyncService started only when the account reports its login
     * sync as finished. Otherwise nothing happens and no dialog waits for ACTION_SYNC_FINISH.
     */
    private void startSync() {
        if(YunPianApplication.getApplication().getAccount().getIsLoginSyncFinished()){
            showLoadingDialog(R.string.cube_info_loading);
            LoginSyncService.startActionSyncNeedResponse(YunPianApplication.getApplication().getBaseContext());
        }
    }


    /**
     * Anchors a menu on archorView with group-manager and contacts-adding entries. The first call
     * builds and configures it; later calls only show it again.
     */
    @Deprecated
    private void showPopupMenu(View archorView) {
        if (mPopupMenu == null) {
            mPopupMenu = new PopupMenu(this, archorView);
            mPopupMenu.getMenuInflater().inflate(R.menu.menu_rich_connections, mPopupMenu.getMenu());
            mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.group_manager:
                            startGroupManager();
                            break;

                        case R.id.contacts_adding:
                            // The contacts-adding choice is counted as C_SYNC_CONTACT before
                            // AddContactsActivity opens.
                            UserBehaviorCountService.recordUserBehavior(MyFriendsActivity.this, UserBehaviorTypeConstant.C_SYNC_CONTACT);
                            startSyncContacts();
                            break;

                        default:
                            break;
                    }
                    return true;
                }
            });
            // 通过反射强制弹出菜单显示图标
            try {
                // If the private mPopup field is missing or has another type, the exception is
                // swallowed and the menu shows without icons.
                Field popupField = mPopupMenu.getClass().getDeclaredField("mPopup");
                popupField.setAccessible(true);
                ((MenuPopupHelper) popupField.get(mPopupMenu)).setForceShowIcon(true);
            } catch (Exception e) {
                // ignore
            }
        }
        mPopupMenu.show();
    }

    /**
     * Any ACTION_SYNC_FINISH broadcast hides the loading dialog, whatever extras the intent
     * carries.
     */
    private final BroadcastReceiver sync_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideLoadingDialog();
        }

    };

    /**
     * Uses the process-local LocalBroadcastManager, so only broadcasts sent through that manager
     * with action ACTION_SYNC_FINISH arrive here.
     */
    public void resumeSyncReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_SYNC_FINISH");
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.registerReceiver(sync_receiver, filter);
    }

    /**
     * Any exception from unregistering is logged and swallowed, so onDestroy still goes on to the
     * EventBus and helper cleanup.
     */
    public void pauseSyncReceiver() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        try {
            manager.unregisterReceiver(sync_receiver);
        } catch (Exception e) {
            Log.e(TAG, "unregisterReceiver exception");
        }
    }

    @Subscriber(tag = EVENT_TAG)
    private void onGetMyFriendGroups(FriendGroupManager.GetFriendGroupsEvent event) {
        // Groups go straight to the helper, with no null or empty check, unlike the friend list.
        mDataHelper.onGetMyFriendGroups(event.friendGroupEntities);
    }

    @Subscriber(tag = EVENT_GET_FRIEND_LIST)
    private void onGetFriendList(FriendManager.GetFriendListEvent event) {
        // A null or empty list only shows the empty-state layout and never reaches the helper. For
        // example, a reply with 0 friends leaves the adapter's groups as they were.
        if (event.friendList == null || event.friendList.isEmpty()) {
            LogUtil.i("friendList is null!");
            showNoFriends();
            return;
        }
        mDataHelper.onGetMyFriendList(event.friendList);
    }

    /**
     * Shows or hides the empty-state layout from isExistFriends, then hands the groups to the
     * adapter; the groups are set even when the flag is false.
     */
    public void updateUI(List<CardListGroup> cardListGroups, boolean isExistFriends) {
        if (!isExistFriends) {
            showNoFriends();
        } else {
            hideNoFriends();
        }
        mAdapter.setCardListGroups(cardListGroups);
    }

    @Deprecated
    public void startGroupManager() {
        Intent intent = new Intent(this, FriendGroupManagerActivity.class);
        startActivity(intent);
    }

    @Deprecated
    public void startSyncContacts() {
        Intent intent = new Intent(this, AddContactsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showNoFriends() {
        rlNoFriends.setVisibility(View.VISIBLE);
    }

    private void hideNoFriends() {
        rlNoFriends.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pauseSyncReceiver();
        // Teardown mirrors onCreate: the local receiver, then EventBus, then the data helper.
        EventBus.getDefault().unregister(this);
        mDataHelper.onDestroy();
    }

    @Override
    public void btnClick(View view, CardListChildEntity childEntity, int groupId, int childId) {

    }

    @Override
    public void viewClick(CardListChildEntity child,int groupId,int childId) {
        // Opens CardDetailActivity for the tapped card, passing its user id under the extra key
        // user_id, after the view has been recorded.
        Log.e(TAG,"child.getUserId()=" + child.getUserId());
        Intent intent = new Intent();
        UserBehaviorCountService.recordUserBehavior(this, UserBehaviorTypeConstant.C_DETAIL_FROM_FRIEND);// 查看人脉名片详情情况
        intent.putExtra("user_id", child.getUserId());
        intent.setClass(this, CardDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Group taps only record C_FRIEND_LIST; nothing else happens here.
     */
    @Override
    public void onGroupClick(int groupId, View convertView) {
        UserBehaviorCountService.recordUserBehavior(this, UserBehaviorTypeConstant.C_FRIEND_LIST);// 查看人脉分组情况
    }

    @Override
    public void longClick(int groupPosition, int childPosition) {

    }

    /**
     * Shows the empty-state layout when the listener reports that every child was deleted; nothing
     * here hides it again.
     */
    @Override
    public void deleteAllChildShow() {
        showNoFriends();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
