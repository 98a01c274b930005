/*
 * Lists the user's friend groups with a member count for each, under a header row that creates a
 * new group. init starts two loads under EVENT_TAG, the groups from FriendGroupManager and the
 * friends from FriendManager, and each result handler stores its list and calls assembleData.
 * assembleData acts only once both lists are present; it counts category-1 friends per group id
 * and hands the groups to the adapter. Tapping a group opens FriendGroupDetailActivity with its
 * id, while tapping the header opens a CreateGroupDialog whose buttons call back into this
 * activity.
 */
package com.valnetec.yunpian.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.adapter.FriendGroupsAdapter;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.controller.FriendGroupManager;
import com.valnetec.yunpian.app.controller.FriendManager;
import com.valnetec.yunpian.app.database.Friend;
import com.valnetec.yunpian.app.dialog.CreateGroupDialog;
import com.valnetec.yunpian.app.entity.FriendGroupEntity;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FriendGroupManagerActivity extends BaseActivity implements CreateGroupDialog.OnClickListener {

    /**
     * Tag shared by both load requests so their results reach only this activity's tagged
     * subscribers.
     */
    private static final String EVENT_TAG = "FriendGroupManagerActivity";

    private ListView lvGroups;
    private FriendGroupsAdapter mAdapter;
    private List<FriendGroupEntity> friendGroupEntities;
    private CreateGroupDialog mDialog;
    private FriendManager mFriendManager;
    private List<Friend> friendList;

    private FriendGroupManager friendGroupManager;
    /**
     * Header row holding the create entry and the count text that the group load fills in.
     */
    private View headView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_group_manager);
        ToolBarUtil.setToolBar(this);
        // Registered before init so the subscribers exist when the two load requests answer.
        EventBus.getDefault().register(this);
        init();

    }

    private void init() {
        lvGroups = (ListView) findViewById(R.id.lvGroups);
        LayoutInflater inflater = LayoutInflater.from(this);
        addHeadView(inflater);
        setListener();
        mAdapter = new FriendGroupsAdapter(FriendGroupManagerActivity.this);
        lvGroups.setAdapter(mAdapter);

        friendGroupManager = FriendGroupManager.getInstance();
        friendGroupManager.getAllGroups(this, EVENT_TAG);

        mFriendManager = new FriendManager();
        mFriendManager.getFriendList(this, EVENT_TAG);
    }

    private void setListener() {

        lvGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position 0 is the header view
                if (position != 0) {
                    // The header takes position 0, so adapter indexes are one lower: position 3
                    // shows adapter item 2.
                    int index = position - 1;
                    FriendGroupEntity entity = (FriendGroupEntity) mAdapter.getItem(index);
                    Intent intent = new Intent(FriendGroupManagerActivity.this, FriendGroupDetailActivity.class);
                    intent.putExtra(FriendGroupDetailActivity.GROUP_ID, entity.getGroupId());
                    startActivity(intent);
                } else {
                    addNewGroup();
                }
            }
        });
    }

    private void addHeadView(LayoutInflater layoutInflater) {
        headView = layoutInflater.inflate(R.layout.listview_item_friend_group, null, false);
        TextView tvName = (TextView) headView.findViewById(R.id.tvName);
        tvName.setText("创建分组");
        lvGroups.addHeaderView(headView);
    }

    private void addNewGroup() {
        // The check is strict, so with exactly 100 groups the dialog still opens; before groups
        // load the list is null and the dialog opens as well.
        if (friendGroupEntities != null && friendGroupEntities.size() > 100) {
            CommonUtil.showToast("分组已达上限！", Toast.LENGTH_LONG);
        } else {
            showDialog();
        }
    }

    private void showDialog() {

        // A dialog is created only when none exists; onConfirmClick and onCancelClick set it back
        // to null, so each opening after a close builds a new one.
        if (mDialog == null) {
            mDialog = CreateGroupDialog.showDialog(FriendGroupManagerActivity.this, this);
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    // 加载分组组名
    @Subscriber(tag = EVENT_TAG)
    private void onLoadFriendGroupsFinish(FriendGroupManager.GetFriendGroupsEvent event) {

        if (event.friendGroupEntities != null) {
            friendGroupEntities = event.friendGroupEntities;

            TextView tvDescription = (TextView) headView.findViewById(R.id.tvDescription);
            tvDescription.setText("已创建 " + friendGroupEntities.size());

        } else {
            // A null result becomes an empty list so assembleData can still run and the header
            // shows 0.
            friendGroupEntities = new ArrayList<FriendGroupEntity>();
            TextView tvDescription = (TextView) headView.findViewById(R.id.tvDescription);
            tvDescription.setText("已创建" + "0 ");
        }
        assembleData();

    }

    // 加载分组成员
    @Subscriber(tag = EVENT_TAG)
    private void onLoadFriendListFinish(FriendManager.GetFriendListEvent event) {
        LogUtil.i("getData!");
        friendList = event.friendList;
        // A null friend list is likewise replaced by an empty one, so groups still show with zero
        // members.
        if (friendList == null) {
            friendList = new ArrayList<Friend>();
        }
        assembleData();

    }

    // 组合数据
    private void assembleData() {

        // Whichever load finishes first finds the other list null and does nothing; the second one
        // builds the counts.
        if (friendGroupEntities != null && friendList != null) {

            // Counts are reset first so a repeated call does not add onto earlier totals.
            for (FriendGroupEntity friendGroupEntity : friendGroupEntities) {
                friendGroupEntity.setMembers(0);
            }

            if (!friendList.isEmpty()) {

                for (Friend friend : friendList) {

                    int friendGroupId = friend.getGroupId();

                    // Only category-1 friends count: groups 3 and 5 with friends (category 1,
                    // group 3), (category 1, group 3) and (category 0, group 5) give group 3 two
                    // members and group 5 none.
                    if (friend.getCategory() == 1) {

                        for (int m = 0; m < friendGroupEntities.size(); m++) {
                            FriendGroupEntity friendGroupEntity = friendGroupEntities.get(m);
                            int gId = friendGroupEntity.getGroupId();

                            if (friendGroupId == gId) {
                                int memberNum = friendGroupEntity.getMembers();
                                friendGroupEntities.get(m).setMembers(memberNum + 1);
                            }
                        }
                    }
                }
            }

            mAdapter.setFriendGroupEntities(friendGroupEntities);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        friendGroupManager = null;
    }

    @Override
    public void onConfirmClick(View v, final String inputGroupName) {
        // An empty name shows a tip and leaves the dialog open for another try.
        if (TextUtils.isEmpty(inputGroupName)) {
            CommonUtil.showToast(R.string.tip_group_name_not_empty, Toast.LENGTH_LONG);
        } else {
            // 添加分组
            friendGroupManager.addOneFriendGroup(inputGroupName);

            // Dismissing and dropping the dialog makes the next create build a new dialog.
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public void onCancelClick(View v) {
        mDialog.dismiss();
        mDialog = null;
    }
}
