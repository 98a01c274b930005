/*
 * Loads friend and user records for the signed-in account from content providers and hands them to
 * callers as events posted on the EventBus under a caller-supplied tag. Most methods register
 * LoaderManager callbacks on the given activity; getLocalFriendSync instead queries the
 * application's content resolver directly and returns the result. In each callback, onCreateLoader
 * reads the current user id when the loader is built and filters by it, and onLoadFinished turns
 * cursor rows into Friend objects, each with a User read from the same row. Every query kind has
 * its own loader id. getFriendList and getLocalFriend restart their loader on each call; the other
 * two reuse an existing one.
 */
package com.valnetec.yunpian.app.controller;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.FriendProvider;
import com.valnetec.yunpian.app.contentprovider.UserProvider;
import com.valnetec.yunpian.app.database.Friend;
import com.valnetec.yunpian.app.database.User;
import com.valnetec.yunpian.app.util.LogUtil;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

public class FriendManager {
  private final static String TAG = FriendManager.class.getSimpleName() ;
/**
 * The ids step up by one from 0, so the four queries use ids 1 to 4; they only need to differ
 * within one activity's LoaderManager.
 */
private static int LOADER_ID_DEFAULT = 0 ;
private static int LOADER_ID_GET_FRIEND = LOADER_ID_DEFAULT+1 ;
private static int LOADER_ID_GET_FRIEND_LIST = LOADER_ID_GET_FRIEND +1 ;
private static int LOADER_ID_GET_USER_LIST = LOADER_ID_GET_FRIEND_LIST +1 ;
private static int LOADER_ID_GET_SHEER_FRIEND_LIST = LOADER_ID_GET_USER_LIST +1;


	public FriendManager() {
			
	}
	public void getFriendList(final FragmentActivity activity,final String tag) {
		LogUtil.i("getFriendList entered!");
		final GetFriendListEvent event = new GetFriendListEvent() ;
		LoaderManager.LoaderCallbacks<Cursor>cb = new LoaderManager.LoaderCallbacks<Cursor>(){

			@Override
			public Loader onCreateLoader(int id, Bundle args) {
				// The user id is read when the loader is created, not when getFriendList is
				// called, so it reflects the account at query time.
				int userId = YunPianApplication.getApplication().getAccount().getUserId() ;
				String mSelectionClause = "yy_friend.uid = ? AND holder = ?" ;
				// Both placeholders are bound to the same user id, so a row must match it both as
				// the friend record's uid and as its holder.
				String[] mSelectionArgs = {userId+"",userId+""} ;
				return new CursorLoader(activity, FriendProvider.EXTEND_CONTENT_URI, Friend.getExtendProjection(), mSelectionClause, mSelectionArgs, null);
			}

			@Override
			public void onLoadFinished(Loader loader, Cursor cursor) {
				// A new list is made on every load, so an empty or null cursor posts an empty list
				// rather than null.
				event.friendList = new ArrayList<Friend>();
				if(cursor != null && cursor.getCount() != 0) {
					// Rewinding to -1 makes moveToNext start at the first row even if the cursor
					// was read before.
					cursor.moveToPosition(-1);
					while(cursor.moveToNext()) {
						// Friend and User are both read from the same extended-projection row; the
						// User is then attached to the Friend.
						Friend friend = new Friend(cursor,"_123456") ;
						User user = new User(cursor) ;
						friend.user = user ;
						event.friendList.add(friend);
					}
					cursor.close() ;
				}
				
				// The event is posted even when nothing matched, so subscribers to this tag always
				// get a reply.
				EventBus.getDefault().post(event, tag);
			}

			@Override
			public void onLoaderReset(Loader loader) {
			}
		
		};
		// restartLoader drops any earlier loader with this id, so each call runs a fresh query
		// with the callbacks built for this call and its tag.
		activity.getSupportLoaderManager().restartLoader(LOADER_ID_GET_FRIEND_LIST, null, cb);
		
	}
	
	public void getSheerFriendList(final FragmentActivity activity,final String tag) {
		LogUtil.d("getSheerFriendList entered!");
		LoaderManager.LoaderCallbacks<Cursor>cb = new LoaderManager.LoaderCallbacks<Cursor>(){

			@Override
			public Loader onCreateLoader(int id, Bundle args) {
				int userId = YunPianApplication.getApplication().getAccount().getUserId() ;
				// Only uid is filtered here, with no holder condition, and the plain content URI
				// is used instead of the extended one.
				String mSelectionClause = "uid = ? " ;
				String[] mSelectionArgs = {userId+""} ;
				// A null projection asks the provider for its default columns.
				return new CursorLoader(activity, FriendProvider.CONTENT_URI, null, mSelectionClause, mSelectionArgs, null);
			}

			@Override
			public void onLoadFinished(Loader loader, Cursor cursor) {
				if(cursor != null && cursor.getCount() != 0) {
					cursor.moveToPosition(-1);
					// These rows are only logged; this method posts no event.
					while(cursor.moveToNext()) {
						Friend friend = new Friend(cursor) ;
						LogUtil.d("getSheerFriendList friend="+friend);
					}
					cursor.close() ;
				}
			}

			@Override
			public void onLoaderReset(Loader loader) {}
		};
		// initLoader reuses an existing loader with this id, so a repeated call may return the
		// earlier result instead of re-querying.
		activity.getSupportLoaderManager().initLoader(LOADER_ID_GET_SHEER_FRIEND_LIST, null, cb);
	}
	/**
	 * Runs the query on the calling thread and blocks it until done; returns null when no row
	 * matches.
	 */
	public static Friend getLocalFriendSync(int friend_uid) {
		LogUtil.i("getLocalFriendSync entered!");
		int userId = YunPianApplication.getApplication().getAccount().getUserId() ;
		String mSelectionClause = "yy_friend.uid = ? AND friend_uid = ? AND holder = ?" ;
		String[] mSelectionArgs = {userId+"",friend_uid+"",userId+""} ;
		Cursor cursor  = YunPianApplication.getApplication().getContentResolver().query(FriendProvider.EXTEND_CONTENT_URI, Friend.getExtendProjection(), mSelectionClause, mSelectionArgs, null);
		Friend friend = null ;
		if(cursor != null && cursor.getCount() != 0) {
			// Only the first row is used if several rows match.
			cursor.moveToFirst();
			friend = new Friend(cursor,"_123456") ;
			User user = new User(cursor) ;
			friend.user = user ;
			LogUtil.d("getLocalFriendSync friend="+friend);
		}
		// The cursor is closed whenever it is non-null, including when it had no rows.
		if(cursor != null) {
			cursor.close() ;
		}
		return friend ;
	}
	public void getLocalFriend(final FragmentActivity activity,final int uid,final String tag) {
		final GetLocalFriendEvent event = new GetLocalFriendEvent();
		LoaderManager.LoaderCallbacks<Cursor>cb = new LoaderManager.LoaderCallbacks<Cursor>(){

			@Override
			public Loader onCreateLoader(int id, Bundle args) {
				int userId = YunPianApplication.getApplication().getAccount().getUserId() ;
				String mSelectionClause = "yy_friend.uid = ? AND friend_uid = ? AND holder = ?" ;
				String[] mSelectionArgs = {userId+"",uid+"",userId+""} ;
				return new CursorLoader(activity, FriendProvider.EXTEND_CONTENT_URI, Friend.getExtendProjection(), mSelectionClause, mSelectionArgs, null);
			}

			@Override
			public void onLoadFinished(Loader loader, Cursor cursor) {
				// The field is reset to null on each load, so a lookup with no match posts an
				// event whose friend is null.
				event.friend = null ;
				if(cursor != null && cursor.getCount() != 0) {
					cursor.moveToFirst();
					Friend friend = new Friend(cursor,"_123456") ;
					User user = new User(cursor) ;
					friend.user = user ;
					event.friend = friend ;
					LogUtil.d("getLocalFriend friend="+friend);
					cursor.close() ;
				}
				EventBus.getDefault().post(event, tag);
			}

			@Override
			public void onLoaderReset(Loader loader) {	
			}
		};
		// Because of restartLoader, a second call with another uid replaces the first query; the
		// uid is captured by the callbacks.
		activity.getSupportLoaderManager().restartLoader(LOADER_ID_GET_FRIEND, null, cb);
	}
	
	/**
	 * The event classes are inner classes, so they can only be created through a FriendManager
	 * instance, as these callbacks do.
	 */
	public class GetUserListEvent{
		public ArrayList<User> userList ;
	}
	public class GetLocalFriendEvent {
		public Friend friend ;
	}
	public class GetFriendListEvent {
		public ArrayList<Friend> friendList ;
	}

	
	public void getUserList(final FragmentActivity activity,final String tag) {
		LogUtil.i("getUserList entered!");
		final GetUserListEvent event = new GetUserListEvent();
		LoaderManager.LoaderCallbacks<Cursor>cb = new LoaderManager.LoaderCallbacks<Cursor>(){

			@Override
			public Loader onCreateLoader(int id, Bundle args) {
				int userId = YunPianApplication.getApplication().getAccount().getUserId() ;
				// Users are filtered only by holder, the signed-in account's id.
				String mSelectionClause = "holder = ? " ;
				String[] mSelectionArgs = {userId+""} ;
				return new CursorLoader(activity, UserProvider.CONTENT_URI, null, mSelectionClause, mSelectionArgs, null);
			}

			@Override
			public void onLoadFinished(Loader loader, Cursor cursor) {
				// userList stays null when there are no rows and is a non-empty list otherwise, so
				// subscribers must check for null.
				event.userList = null ;
				if(cursor != null && cursor.getCount() != 0) {
					event.userList = new ArrayList<User>() ;
					cursor.moveToPosition(-1);
					while(cursor.moveToNext()) {
						User user = new User(cursor) ;
						LogUtil.i("getUserList user="+user);
						event.userList.add(user) ;
					}
				}
				EventBus.getDefault().post(event, tag);
			}

			@Override
			public void onLoaderReset(Loader loader) {
			}
		
		};
		// initLoader keeps an existing loader with this id, so later calls can get the cached
		// result.
		activity.getSupportLoaderManager().initLoader(LOADER_ID_GET_USER_LIST, null, cb);
	}
}
