/*
 * Background service that pulls new-friend records created after the newest one already stored
 * locally and writes them to the new-friends table. startAction queues an intent. onHandleIntent
 * runs on the IntentService worker thread and calls pull only when the user is logged in and the
 * device is online. pull reads the user's latest create_timestamp straight from the provider's
 * database, falling back to the login server timestamp or the current time when none is found. It
 * then makes a blocking server call and stores each returned record whose owner matches the
 * current user.
 */
package com.valnetec.yunpian.app.sync;

import android.app.IntentService;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.CardProvider;
import com.valnetec.yunpian.app.database.new_friends.NewFriendsDb;
import com.valnetec.yunpian.app.network.RequestBuilder;
import com.valnetec.yunpian.app.network.RequestInterface;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.util.CommonUtil;

import retrofit.RetrofitError;

/**
 * An {@link IntentService} subclass that pulls new friends from the server
 * on a separate handler thread.
 */
public class NewFriendSyncService extends IntentService {
    private static final String ACTION_SYNC = "com.valnetec.yunpian.app.sync.action.newfriend";
    
    private static final String TAG = NewFriendSyncService.class.getSimpleName();

    /**
     * Starts this service to sync new friends. If the service is already
     * performing a task this action will be queued.
     * 
     * @see IntentService
     */
    public static void startAction(Context context) {
		Log.d(TAG,"startAction enter");
        Intent intent = new Intent(context, NewFriendSyncService.class);
        intent.setAction(ACTION_SYNC);
        context.startService(intent);
    }

    public NewFriendSyncService() {
        super("NewFriendSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
		Log.d(TAG,"onHandleIntent enter");
        // Intents that are null or carry another action are ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SYNC.equals(action)) {
                handleActionSync();
            }
        }
    }

    /**
     * Handle the sync action in the provided background thread.
     */
    private void handleActionSync() {
		Log.d(TAG,"handleActionSync: sync new friend enter");

        boolean is_login = YunPianApplication.getApplication().getUser_2().isLoggedIn();
        if( !is_login ){
            Log.d(TAG, "handleActionSync: user not login");
            return;
        }

        boolean is_online = CommonUtil.isOnline();
        if( !is_online ){
            Log.d(TAG, "handleActionSync: device is offline");
            return;
        }

        pull();

		Log.d(TAG,"handleActionSync: sync new friend leave");
    }

    private void pull() {

        int userId = YunPianApplication.getApplication().getUser_2().getUserId();

        //find max create_timestamp from db
        ContentProviderClient provider = YunPianApplication.getApplication().getContentResolver().acquireContentProviderClient("com.valnetec.yunpian.app.provider");
        // getLocalContentProvider returns null unless the provider runs in this process, so this
        // cast depends on the provider being local. The raw database handle is then queried
        // directly.
        CardProvider contentProvider = (CardProvider) provider.getLocalContentProvider();
        SQLiteDatabase db = contentProvider.getDbHandle();
        // The int user id is concatenated into the SQL. An aggregate max query returns one row
        // even when the user has no records, and max is NULL in that case.
        String queryStr = "SELECT max(create_timestamp) AS max_create_timestamp FROM new_friends_table WHERE myself_user_id=" + userId;
        Cursor cursor = db.rawQuery(queryStr, null);
        int count = 0;
        Long max_create_timestamp = 0L;
        if (cursor == null) {
            Log.d(TAG, "pull: cursor is null!");
            return;
        } else {
            count = cursor.getCount();

            if (count != 0) {
                cursor.moveToFirst();
                String maxCreateTimestamp = "max_create_timestamp";
                max_create_timestamp = cursor.getLong(cursor.getColumnIndex(maxCreateTimestamp));
            }
            cursor.close();
        }
        // The client is released once the cursor is closed, and the database handle is not used
        // after this.
        provider.release();

        // Zero means nothing usable was stored. The start point then falls back to the server
        // timestamp saved at login, and then to the current time.
        if( 0 == max_create_timestamp ){
            max_create_timestamp = YunPianApplication.getApplication().getUser_2().getLoginServerTimestamp();
            if( 0 == max_create_timestamp ){
                //calculate our phone login time based on system time
                Long sys_timestamp = System.currentTimeMillis() * 1000;
                YunPianApplication.getApplication().getUser_2().setLoginServerTimestamp(sys_timestamp);
                max_create_timestamp = sys_timestamp;
           }
        }

        Log.d(TAG, "pull: max_create_timestamp=" + max_create_timestamp);

        RequestInterface.CardInterface mService = RequestBuilder.build(RequestInterface.CardInterface.class);

        ResponseBean.NewFriendResult newFriendResult;
        try {
            // This is a synchronous call on the worker thread, and failures arrive as
            // RetrofitError. Any error ends the sync, but only network errors are logged.
            newFriendResult = mService.pull_new_friend(userId, max_create_timestamp);
        } catch (RetrofitError e) {

            if( e.isNetworkError() ){
                Log.e(TAG, "pull: no internet connection!");
            }

            return;
        }

        // baseResultProc runs first, and only a response that passes it reaches the result code
        // test.
        if (!CommonUtil.baseResultProc(newFriendResult)) {
            Log.d(TAG, "pull: baseResultProc failed");
            return;
        }

        if (newFriendResult.result_code != 0) {
            Log.d(TAG,"pull: result_code = "+newFriendResult.result_code );
            return;
        }

        for (ResponseBean.NewFriend newFriend : newFriendResult.new_friend_array) {
            // A record for a different user is logged and skipped rather than stored under the
            // current user.
            if( newFriend.myself_user_id != userId ) {
                Log.e(TAG, "pull: fatal error myself_user_id = " + newFriend.myself_user_id + "and userId = " + userId);
                continue;
            }

            Log.d(TAG, "pull: myself_card_id = " + newFriend.myself_card_id
                            + " myself_user_id = " + newFriend.myself_user_id
                            + " peer_card_id = " + newFriend.peer_card_id
                            + " peer_user_id = " + newFriend.peer_user_id
                            + " create_timestamp = " + newFriend.create_timestamp
            );

            // Each record is inserted separately. The next sync starts from the largest
            // create_timestamp stored here.
            NewFriendsDb.addNewFriend(newFriend.myself_card_id ,
                    newFriend.myself_user_id ,
                    newFriend.peer_card_id ,
                    newFriend.peer_user_id ,
                    newFriend.create_timestamp );
        }
    }
}
