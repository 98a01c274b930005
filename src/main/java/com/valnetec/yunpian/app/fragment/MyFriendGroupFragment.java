/*
 * Shows the user's friend groups in a list headed by a "创建分组" row, with each group's count of
 * matching cards. onCreateView starts two asynchronous loads, one for the groups and one for the
 * user's card list, both tagged EVENT_TAG. The EventBus delivers their results to the two
 * subscriber methods. Each stores its list and calls assembleData, which acts only once both lists
 * exist. Tapping the header opens a name dialog whose confirm callback asks the manager to add a
 * group, while tapping a group opens its detail screen.
 */
package com.valnetec.yunpian.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.FriendGroupDetailActivity;
import com.valnetec.yunpian.app.adapter.FriendGroupsAdapter;
import com.valnetec.yunpian.app.controller.CardManager;
import com.valnetec.yunpian.app.controller.FriendGroupManager;
import com.valnetec.yunpian.app.dialog.CreateGroupDialog;
import com.valnetec.yunpian.app.entity.CardEntity;
import com.valnetec.yunpian.app.entity.FriendGroupEntity;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MyFriendGroupFragment extends Fragment implements
		CreateGroupDialog.OnClickListener {
	private FriendGroupsAdapter mAdapter;

	/**
	 * Stays null until the groups event arrives; assembleData treats null as "not loaded yet", and
	 * addNewGroup then skips the limit check.
	 */
	private List<FriendGroupEntity> friendGroupEntities;

	private List<CardEntity> cardEntities;
	private FriendGroupManager friendGroupManager;

	private static final String EVENT_TAG = "MyFriendGroupFragment";

	private CreateGroupDialog mDialog;
	private View headView;
	private ListView lvGroups;

	/**
	 * Returns a new instance of this fragment.
	 */
	public static MyFriendGroupFragment newInstance() {
		return new MyFriendGroupFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lasts until onDestroy, so results posted under EVENT_TAG reach the
		// subscribers; they use headView, which exists because the loads only start in
		// onCreateView.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_my_group, container,
				false);
		lvGroups = (ListView) rootView.findViewById(R.id.lvGroups);

		// The header is added before setAdapter, which older ListView versions require.
		addHeadView(inflater);

		setListener();

		mAdapter = new FriendGroupsAdapter(getActivity());
		lvGroups.setAdapter(mAdapter);

		friendGroupManager = FriendGroupManager.getInstance();

		// 获取我的分组数据
		friendGroupManager.getAllGroups(getActivity(), EVENT_TAG);
		// 获取我的名片列表
		new CardManager(getActivity()).getMyCardList(getActivity(), EVENT_TAG);
		return rootView;
	}

	private void setListener() {
		lvGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the "创建分组" header row. Adapter items are shifted by one, so group
				// i is at position i + 1. Clicking the header starts creating a new group.
				if (position != 0) {// 点击某个分组
					FriendGroupEntity entity = (FriendGroupEntity) mAdapter
							.getItem(position - 1);

					Intent intent = new Intent(getActivity(),
							FriendGroupDetailActivity.class);
					intent.putExtra("GROUP_ID",
							entity.getGroupId());
					getActivity().startActivity(intent);
				} else {
					addNewGroup();
				}

			}
		});

	}

	private void addHeadView(LayoutInflater layoutInflater) {
		headView = layoutInflater.inflate(R.layout.listview_item_friend_group,
				null, false);

		TextView tvName = (TextView) headView.findViewById(R.id.tvName);
		tvName.setText("创建分组");

		lvGroups.addHeaderView(headView);
	}

	private void addNewGroup() {
		// The check is strictly greater than 100, so 100 groups still open the dialog and 101 or
		// more show the toast.
		if (friendGroupEntities != null && friendGroupEntities.size() > 100) {
			CommonUtil.showToast("分组已达上限！", Toast.LENGTH_LONG);
		} else {
			showDialog();
		}
	}

	private void showDialog() {
		// The dialog is built once and reused; the confirm and cancel callbacks reset it to null,
		// so the next tap builds a fresh one.
		if (mDialog == null) {
			mDialog = CreateGroupDialog.showDialog(getActivity(), this);
		}
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	@Subscriber(tag = EVENT_TAG)
	private void onLoadFriendGroupsFinish(FriendGroupManager.GetFriendGroupsEvent event) {
		// A null result becomes an empty list, so assembleData can still run once cards arrive.
		if (event.friendGroupEntities != null) {
			this.friendGroupEntities = event.friendGroupEntities;
			TextView tvDescription = (TextView) headView
					.findViewById(R.id.tvDescription);
			tvDescription.setText("已创建 " + friendGroupEntities.size());
		} else {
			friendGroupEntities = new ArrayList<FriendGroupEntity>();
			TextView tvDescription = (TextView) headView
					.findViewById(R.id.tvDescription);
			tvDescription.setText("已创建" + friendGroupEntities.size() + " ");
		}
		assembleData();
	}

	@Subscriber(tag = EVENT_TAG)
	private void onLoadCardFinish(CardManager.GetMyCardListEvent event) {

		LogUtil.i("getData!");

		this.cardEntities = event.cardEntities;
		// A null card list is treated as empty, so every group still ends with a count of zero.
		if (cardEntities == null) {
			cardEntities = new ArrayList<CardEntity>();
		}
		assembleData();

	}

	/**
	 * Recomputes counts from scratch on every call, so a repeated event cannot double them. For
	 * example, with groups 5 and 7 and cards (category 1, group 5) twice plus (category 2, group
	 * 7), group 5 gets 2 and group 7 gets 0.
	 */
	private void assembleData() {
		if (friendGroupEntities == null || cardEntities == null) {
			return;
		}

		for (FriendGroupEntity friendGroupEntity : friendGroupEntities) {

			friendGroupEntity.setMembers(0);
		}
		if (!cardEntities.isEmpty()) {

			for (CardEntity cardEntity : cardEntities) {

				// Only category 1 cards count toward a group.
				if (cardEntity.getCategory() == 1) {

					for (int i = 0; i < friendGroupEntities.size(); i++) {
						FriendGroupEntity friendGroupEntity = friendGroupEntities
								.get(i);

						if (cardEntity.getGroupId() == friendGroupEntity
								.getGroupId()) {
							friendGroupEntities.get(i).setMembers(
									friendGroupEntity.getMembers() + 1);
						}
					}
				}
			}
		}

		// The adapter receives the same list object held in friendGroupEntities.
		mAdapter.setFriendGroupEntities(friendGroupEntities);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		friendGroupManager.destroy();
		friendGroupManager = null;
	}

	@Override
	public void onConfirmClick(View v, String inputGroupName) {
		// An empty name keeps the dialog open and only shows the tip.
		if (TextUtils.isEmpty(inputGroupName)) {
			CommonUtil.showToast(R.string.tip_group_name_not_empty,
					1);
		} else {
			friendGroupManager.addOneFriendGroup(inputGroupName);
			// Dropping the reference makes showDialog create a new dialog next time rather than
			// reuse this dismissed one.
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
