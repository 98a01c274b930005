/*
 * Puts one user, passed as the user_id extra, into a friend group the user picks, and returns that
 * id with RESULT_OK once the server confirms. Groups and the friend list load asynchronously under
 * EVENT_TAG in either order. Each handler stores its result and calls assembleData, which fills
 * the adapter only once both are present and recounts each group's members. A header row opens a
 * dialog for creating a new group by name.
 */
package com.valnetec.yunpian.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.adapter.AddNewFriendToGroupAdapter;
import com.valnetec.yunpian.app.annotation.Extra;
import com.valnetec.yunpian.app.annotation.Id;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.controller.FriendGroupManager;
import com.valnetec.yunpian.app.controller.FriendManager;
import com.valnetec.yunpian.app.database.Friend;
import com.valnetec.yunpian.app.dialog.CreateGroupDialog;
import com.valnetec.yunpian.app.entity.FriendGroupEntity;
import com.valnetec.yunpian.app.network2.FriendGroupRequest;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 保存名片收到的新朋友时，添加到第三方分组
 */
public class AddNewFriendToGroupActivity extends BaseActivity implements CreateGroupDialog.OnClickListener{

	@Id
	private LinearLayout llCreateGroup;
	@Id
	private ListView lvGroups;

	@Extra(name = ARG_USER_ID)
	private int mUserId;

	public static final String ARG_USER_ID = "user_id";
	private static final String DEFAULT_GROUP_NAME = "未命名分组";

	private AddNewFriendToGroupAdapter mAdapter;
	private List<FriendGroupEntity> friendGroupEntities;
	private List<Friend> friendList;

	private CreateGroupDialog mDialog;
	private FriendGroupManager friendGroupManager;
	private FriendManager mFriendManager;

	/**
	 * Sent with both load requests so their results reach only the tagged handlers here.
	 */
	private static final String EVENT_TAG = "AddNewFriendToGroupActivity";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_friend_to_group);
		ToolBarUtil.setToolBar(this);
		
		EventBus.getDefault().register(this);
		init();
	}

	private void init(){
		mAdapter = new AddNewFriendToGroupAdapter(this);
		lvGroups.setAdapter(mAdapter);

		friendGroupManager = FriendGroupManager.getInstance();
		friendGroupManager.getAllGroups(this, EVENT_TAG);
		mFriendManager = new FriendManager();
		mFriendManager.getFriendList(this, EVENT_TAG);

		llCreateGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		lvGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<Integer> userIds = new ArrayList<>();
				userIds.add(mUserId);
				// The tapped position indexes friendGroupEntities directly, so this must be the
				// same list the adapter was given.
				FriendGroupEntity entity = friendGroupEntities.get(position);
				FriendGroupRequest.operGroupMembers(entity.getGroupId(), 1, userIds);
			}
		});
	}

	private void showDialog(){
		// The dialog is built once and reused; show is skipped while it is already visible.
		if(mDialog == null){
			mDialog = CreateGroupDialog.showDialog(this, this);
		}

		if(!mDialog.isShowing()){
			mDialog.show();
		}
	}

	@Subscriber(tag = EVENT_TAG)
	private void onLoadFriendGroupsFinish(FriendGroupManager.GetFriendGroupsEvent event) {
		// A null result becomes an empty list, so assembleData can still run once friends arrive.
		if(event.friendGroupEntities != null) {
			friendGroupEntities = event.friendGroupEntities;
		}else {
			friendGroupEntities = new ArrayList<>();
		}
		assembleData();
	}

	/**
	 * 从数据库中获取好友数据事件回调
	 * @param event
	 */
	@Subscriber(tag = EVENT_TAG)
	private void onLoadFriendListFinish(FriendManager.GetFriendListEvent event) {
		LogUtil.i("getData!");
		friendList = event.friendList;

		if ( null == friendList) {
			friendList = new ArrayList<>();
		}

		assembleData();
	}

	private void assembleData(){
		// Waits until both loads have arrived; the first handler to run returns here without
		// touching the adapter.
		if(friendGroupEntities != null && friendList != null){
			//重置分组数量
			for(FriendGroupEntity groupEntity : friendGroupEntities){
				// Counts are reset first so that recounting on a later event does not add to
				// earlier totals.
				groupEntity.setMembers(0);
			}

			if(!friendList.isEmpty()){
				for(Friend friend : friendList){
					// Only category-1 friends are counted. E.g. two category-1 friends in group 5
					// plus one category-0 friend there give group 5 two members.
					if(friend.getCategory() == 1) {
						for (int i = 0; i < friendGroupEntities.size(); i++) {
							FriendGroupEntity friendGroupEntity = friendGroupEntities.get(i);
							if (friend.getGroupId() == friendGroupEntity.getGroupId()) {
								friendGroupEntity.setMembers(friendGroupEntity.getMembers() + 1);
								friendGroupEntities.get(i).setMembers(friendGroupEntity.getMembers());
							}
						}
					}

				}
			}

			mAdapter.setFriendGroupEntities(friendGroupEntities);
		}
	}

	@Subscriber
	private void onReqOperGroupMembersFinish(FriendGroupRequest.OperGroupMembersEvent event) {
		// Result codes other than 0, 1 and 2 leave the screen as it is, with no message.
		if(event.resultCode == 0)
		{
			Intent intent = new Intent();
			intent.putExtra(ARG_USER_ID,mUserId);
			setResult(RESULT_OK,intent);
			finish();
		}else if(event.resultCode == 1){
			CommonUtil.showToast("操作失败", Toast.LENGTH_LONG);
		}else if(event.resultCode == 2) {
			CommonUtil.showToast("分组不存在，请重新选择分组", Toast.LENGTH_LONG);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// The manager obtained from getInstance is destroyed and the field cleared on exit.
		friendGroupManager.destroy();
		friendGroupManager = null;
	}

	@Override
	public void onConfirmClick(View v, String inputGroupName) {
		// An empty name keeps the dialog open and shows a toast. A non-empty name asks the group
		// manager to create the group and closes the dialog.
		if(TextUtils.isEmpty(inputGroupName)) {
			CommonUtil.showToast(R.string.tip_group_name_not_empty,Toast.LENGTH_LONG);
		}else {
			friendGroupManager.addOneFriendGroup(inputGroupName);
			mDialog.dismiss();
		}
	}

	@Override
	public void onCancelClick(View v) {
		mDialog.dismiss();
	}
}
