/*
 * Lists the friend requests received by the signed-in account and marks those whose sender is
 * already a friend. Request rows come from NewFriendsProvider through a CursorLoader into mList,
 * while the friend list is fetched through FriendManager and delivered back over EventBus. The two
 * results can arrive in either order, and both paths end in filterFriend, which flags entries and
 * rebinds the adapter. Subscriptions are registered in initData and released in onDestroy.
 */
package com.valnetec.yunpian.app.activity.newfriends;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.AddNewFriendToGroupActivity;
import com.valnetec.yunpian.app.adapter.NewFriendsAdapter;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.contentprovider.NewFriendsProvider;
import com.valnetec.yunpian.app.controller.FriendManager;
import com.valnetec.yunpian.app.database.Friend;
import com.valnetec.yunpian.app.database.new_friends.NewFriend;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 新的朋友Activity
 */
public class NewFriendActivity extends BaseActivity{
	/**
	 * Shared with VerifyNewFriendActivity when it opens AddNewFriendToGroupActivity, and checked
	 * in onActivityResult.
	 */
	public static final int REQUEST_CODE = 1;

	public static final String TAG = "NewFriendActivity";
	private static final int LOADER_RCV_CARD = 44;

    public static final String EVENT_ADD_NEW_FRIEND_TO_GROUP = "addNewFriendToGroup";
	public static final String GET_MY_FRIEND_LIST = "getMyFriendList";

	private NewFriendsAdapter mAdapter;
	private ListView mNewFriendList;

	/**
	 * Rows from the latest cursor, refilled on every load; filterFriend sets flags on these same
	 * objects.
	 */
	private List<NewFriend> mList = new ArrayList<>();

	private FriendManager mFriendManager;

	/**
	 * Stays null until the friend list event arrives; filterFriend treats null like an empty list.
	 */
	private List<Friend> friendList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friend);

		ToolBarUtil.setToolBar(this);

		mFriendManager = new FriendManager();
		mFriendManager.getFriendList(this, GET_MY_FRIEND_LIST);

		initData();
	}

	/**
	 * A null list is replaced by an empty one, so filterFriend still shows the requests, just
	 * without any marked as friends.
	 */
	@Subscriber(tag = GET_MY_FRIEND_LIST)
	private void onLoadFriendListFinish(FriendManager
			                                    .GetFriendListEvent event) {
		LogUtil.i("getData!");
		Log.e(TAG,"friendList="+event.friendList);
		friendList = event.friendList;
		if (friendList == null){
			friendList = new ArrayList<>();
		}
		filterFriend();
	}

	/**
	 * Each request is compared by sender uid against every friend's uid, e.g. a request from uid 7
	 * is flagged if any friend has friend_uid 7. Flags are only ever set to true here, never
	 * cleared. When friends exist but no requests are loaded yet, the adapter is left alone until
	 * the cursor arrives.
	 */
	private void filterFriend(){
		if (friendList == null || friendList.isEmpty()){
			initAdapter(mList);
			return;
		}
		if (mList == null || mList.isEmpty()){
			return;
		}
		for (NewFriend newFriend :  mList){
			for (Friend friend : friendList){
				if (newFriend.getFrom_uid() == friend.getFriend_uid()){
					newFriend.setmIsFriend(true);
					break;
				}
			}
		}
		initAdapter(mList);
	}

	private void initData() {
		mNewFriendList = (ListView) findViewById(R.id.ic_new_friend_list);
		mAdapter = new NewFriendsAdapter(this);
		getSupportLoaderManager().initLoader(LOADER_RCV_CARD,
				null, mCardDataLoaderListener);
		NewFriend.setReadFlag();
		EventBus.getDefault().register(this);
	}

	private void initAdapter(List<NewFriend> list) {
		LogUtil.d("initAdapter");
		mAdapter.setData(list);
		mNewFriendList.setAdapter(mAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			CommonUtil.showToast(R.string.tip_add_new_friend_success,
					Toast.LENGTH_LONG);
			// Defaults to 0 when the extra is absent; the value is only logged.
			int userId = data.getIntExtra(VerifyNewFriendActivity.ARG_USER_ID, 0);
			LogUtil.i("userId : " + userId);
		}
	}

	private final LoaderManager.LoaderCallbacks<Cursor> mCardDataLoaderListener =
			new LoaderManager.LoaderCallbacks<Cursor>() {

				@Override
				public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
					int userId = YunPianApplication.getApplication().getAccount().
							getUserId();
					// Restricts rows to the current account's uid, newest requests first.
					String mSelectionClause = "uid = ?";
					String[] mSelectionArgs = {"" + userId};
					return new CursorLoader(NewFriendActivity.this,
							NewFriendsProvider.CONTENT_URI,
							null, mSelectionClause, mSelectionArgs,
							"create_time DESC");
				}

				@Override
				public void onLoadFinished(Loader<Cursor> cursorLoader,
				                           Cursor cursor) {
					// Cleared so that a repeated delivery, for example after the provider's data
					// changes, does not append duplicates.
					mList.clear();
					// Rewind first: a cursor delivered again after a configuration change was left
					// after its last row.
					cursor.moveToPosition(-1);
					while(cursor.moveToNext()) {
						NewFriend newFriend = new NewFriend(cursor);
						LogUtil.d("" + newFriend);
						mList.add(newFriend);
					}
					filterFriend();
				}

				@Override
				public void onLoaderReset(Loader<Cursor> loader) {}
			};

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscriber(tag = EVENT_ADD_NEW_FRIEND_TO_GROUP)
	private void setEventAddNewFriendToGroup(ResponseBean.AddFriendProcResult addFriendProcResult) {
		// A zero result code opens the group chooser for the newly added friend's uid.
		if(addFriendProcResult.result_code == 0) {  //code=0代表添加成功
            Intent intent = new Intent(this, AddNewFriendToGroupActivity.class);
			intent.putExtra(VerifyNewFriendActivity.ARG_USER_ID, addFriendProcResult.friend.user.getUid());
            startActivityForResult(intent, REQUEST_CODE);
        }
	}

}
