package com.valnetec.yunpian.app.tim.presentation.presenter;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.NewFriendsProvider;
import com.valnetec.yunpian.app.database.new_friends.NewFriend;
import com.valnetec.yunpian.app.tim.presentation.viewfeatures.NewFriendMessageView;
import com.valnetec.yunpian.app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads new-friend rows for the current account's uid through NewFriendsProvider and hands them to
 * the view.
 */
public class NewFriendPresenter {
    private FragmentActivity activity;

    private NewFriendMessageView newFriendMessageView;

    public NewFriendPresenter(FragmentActivity activity, NewFriendMessageView newFriendMessageView) {
        this.activity = activity;
        this.newFriendMessageView = newFriendMessageView;
    }

    /**
     * These ids (0, 1, 2) must stay distinct from YYNewsPresenter's 66 and 67, since both register
     * on the activity's LoaderManager.
     */
    private static int LOADER_ID_DEFAULT = 0;
    private static int LOADER_ID_GET_LAST_MESSAGE = LOADER_ID_DEFAULT + 1;
    private static int LOADER_ID_GET_MESSAGE = LOADER_ID_GET_LAST_MESSAGE + 1;


    /**
     * restartLoader re-queries on every call, so the view always gets the newest row plus a fresh
     * unread count.
     */
    public void getLastMessage() {
        LoaderManager.LoaderCallbacks<Cursor> cb = new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader onCreateLoader(int id, Bundle args) {
                // The uid is read when the loader is created, so each restart uses the account
                // current at that moment.
                int userId = YunPianApplication.getApplication().getAccount().getUserId();
                String mSelectionClause = "mobile_yy_new_friend.uid = ?";
                String[] mSelectionArgs = {"" + userId};
                return new CursorLoader(
                        activity,   // Parent activity context
                        NewFriendsProvider.CONTENT_URI,        // Table to query
                        null,     // Projection to return
                        mSelectionClause,            // Selection clause
                        mSelectionArgs,            // Selection arguments
                        "create_time DESC"             // Sort order
                );
            }

            @Override
            public void onLoadFinished(Loader loader, Cursor cursor) {
                LogUtil.d("first count=" + (cursor != null ? cursor.getCount() : 0));
                // With no rows the view is not called and keeps whatever it showed before.
                if (cursor == null || cursor.getCount() == 0) {
                    return;
                }
                LogUtil.d("count=" + cursor.getCount());
                // Because of create_time DESC, the first row is the newest request.
                cursor.moveToFirst();
                NewFriend newFriend = new NewFriend(cursor);
                // Rewind to before the first row so the counting loop also visits row 0.
                cursor.moveToPosition(-1);
                int unReadCount = 0;
                // For example, statuses NEW, other, NEW give unReadCount 2.
                while (cursor.moveToNext()) {
                    int status = cursor.getInt(cursor.getColumnIndex("status"));
                    if (NewFriend.STATUS_NEW == status) {
                        unReadCount++;
                    }
                }
                if (newFriendMessageView != null) {
                    newFriendMessageView.onGetNewFriendLastMessage(newFriend, unReadCount);
                }
            }

            @Override
            public void onLoaderReset(Loader loader) {

            }
        };

        activity.getSupportLoaderManager().restartLoader(LOADER_ID_GET_LAST_MESSAGE, null, cb);
    }

    /**
     * initLoader reuses an existing loader with this id instead of re-querying, unlike
     * getLastMessage.
     */
    public void getMessage() {
        LoaderManager.LoaderCallbacks<Cursor> cb = new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader onCreateLoader(int id, Bundle args) {
                int userId = YunPianApplication.getApplication().getAccount().getUserId();
                String mSelectionClause = "mobile_yy_new_friend.uid = ?";
                String[] mSelectionArgs = {"" + userId};
                return new CursorLoader(
                        activity,   // Parent activity context
                        NewFriendsProvider.CONTENT_URI,        // Table to query
                        null,     // Projection to return
                        mSelectionClause,            // Selection clause
                        mSelectionArgs,            // Selection arguments
                        "create_time DESC"             // Sort order
                );
            }

            @Override
            public void onLoadFinished(Loader loader, Cursor cursor) {
                if (cursor == null || cursor.getCount() == 0) {
                    return;
                }

                // Rewind first so the loop starts at row 0 wherever the cursor was left.
                cursor.moveToPosition(-1);
                List<NewFriend> message = new ArrayList<>();
                // The list keeps the create_time DESC order, newest first.
                while (cursor.moveToNext()) {
                    NewFriend newFriend = new NewFriend(cursor);
                    message.add(newFriend);
                }
                if (newFriendMessageView != null) {
                    newFriendMessageView.onGetNewFriendMessage(message);
                }
            }

            @Override
            public void onLoaderReset(Loader loader) {

            }
        };

        activity.getSupportLoaderManager().initLoader(LOADER_ID_GET_MESSAGE, null, cb);
    }
}
