/*
 * Runs the post-login friend sync on the IntentService worker thread. Both start methods queue the
 * same action; onHandleIntent routes it to handleActionSync, which skips the work when the sync
 * already finished for the account, nobody is logged in or the device is offline. Otherwise
 * pull_friend_list reads the newest local timestamps for the user's friends and asks the server
 * synchronously for changes. It then applies the answer by full_pull or normal_pull, and both end
 * in bulk_insert. A local broadcast reports the outcome only when the caller asked for one.
 */
package com.valnetec.yunpian.app.sync;

import android.app.IntentService;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.account.AccountManager;
import com.valnetec.yunpian.app.contentprovider.FriendProvider;
import com.valnetec.yunpian.app.contentprovider.UserProvider;
import com.valnetec.yunpian.app.database.Friend;
import com.valnetec.yunpian.app.database.User;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.RequestBuilder;
import com.valnetec.yunpian.app.network2.RequestInterface;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 用户在线时，登录以后需要跟服务器同步的操作会在这里实现。
 *
 * an {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class LoginSyncService extends IntentService {
    private static final String TAG = LoginSyncService.class.getSimpleName();
    private static final String ACTION_SYNC = "com.valnetec.yunpian.app.sync.login.sync";
    /**
     * Despite its name, this is the key of a boolean extra, not an intent action; when true the
     * service broadcasts its outcome.
     */
    private static final String ACTION_NEED_RESPONSE = "need_response";

    /**
     * Action of the local broadcast sent by sendResponse; SYNC_RESSULT is the key of its boolean
     * extra.
     */
    public static final String ACTION_SYNC_FINISH = "ACTION_SYNC_FINISH";
    public static final String SYNC_RESSULT = "sync_result";

    public LoginSyncService() {
        super("LoginSyncService");
    }

    /**
     * Starts this service to perform the login sync. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionSync(Context context) {
        Intent intent = new Intent(context, LoginSyncService.class);
        intent.setAction(ACTION_SYNC);
        context.startService(intent);
    }

    public static void startActionSyncNeedResponse(Context context) {
        Intent intent = new Intent(context, LoginSyncService.class);
        intent.setAction(ACTION_SYNC);
        intent.putExtra(ACTION_NEED_RESPONSE, true);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SYNC.equals(action)) {
                // Defaults to false, so intents from startActionSync never trigger a broadcast.
                final boolean need_response = intent.getBooleanExtra(ACTION_NEED_RESPONSE, false);
                handleActionSync(need_response);
            }
        }
    }

    private void sendResponse(boolean result) {
        Intent localIntent = new Intent(ACTION_SYNC_FINISH).putExtra(SYNC_RESSULT, result);
        // 通知接收方，同步过程已经结束
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    /**
     * Handle the login sync in the provided background thread.
     */
    private void handleActionSync(boolean need_response) {

        // Each early exit below reports false, so a listener cannot tell which check stopped the
        // sync.
        if (YunPianApplication.getApplication().getAccount().getIsLoginSyncFinished()) {
            Log.d(TAG, "login sync already finished");
            if (need_response) sendResponse(false);
            return;
        }

        if (!YunPianApplication.getApplication().getAccount().isLoggedIn()) {
            Log.d(TAG, "handleActionSync: user is not login");
            if (need_response) sendResponse(false);
            return;
        }

        if (!CommonUtil.isNetworkAvailable()) {
            Log.d(TAG, "handleActionSync: device is offline");
            if (need_response) sendResponse(false);
            return;
        }

        // The finished flag is set only when the whole pull succeeds, so after a failed pull the
        // next start tries again.
        if (pull_friend_list()) {
            // 将标志位置为true，下次如果账号没有变化，就不需要再去同步了
            YunPianApplication.getApplication().getAccount().setIsLoginSyncFinished();
        }

        // True here means only that the three checks passed; the pull's own result shows only
        // through the finished flag.
        if (need_response) { sendResponse(true); }
    }

    public boolean pull_friend_list() {
        int userId = YunPianApplication.getApplication().getAccount().getUserId();
        // 本地sqlite 中记录的好友列表
        ContentProviderClient friendProvider = YunPianApplication.getApplication()
                .getContentResolver()
                .acquireContentProviderClient("com.valnetec.yunpian.app.friend_provider");
        SQLiteDatabase mSqliteDb = ((FriendProvider)friendProvider.getLocalContentProvider()).getDbHandle();
        // Without GROUP BY this aggregate yields one row even when the user has no stored friends;
        // the two maxima are sent as the point to pull changes from.
        String sql  = "SELECT max(last_modified) AS max_last_modified, max(create_timestamp) AS max_create_timestamp FROM " +
                "yy_friend" + " WHERE uid=" + userId;
        Cursor cursor = mSqliteDb.rawQuery(sql, null);
        Long max_last_modified = 0L;
        Long max_create_timestamp = 0L;
        if (cursor == null) {
            Log.d(TAG, "pull_friend_list: cursor is null!");
            return false;
        }

        if (0 != cursor.getCount())  {
            cursor.moveToFirst();
            max_last_modified = cursor.getLong(cursor.getColumnIndex("max_last_modified"));
            max_create_timestamp = cursor.getLong(cursor.getColumnIndex("max_create_timestamp"));
        }
        cursor.close();
        friendProvider.release();

        // 本地查询完毕，发起request，尝试拉取新数据
        RequestInterface.FriendInterface interface_ = RequestBuilder.getInstance().build(RequestInterface.FriendInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("max_last_modified", max_last_modified);
        paraMap.put("max_create_timestamp", max_create_timestamp);
        Call<ResponseBean.FriendListResult> call = interface_.get_friend_list(RequestBuilder.getInstance().buildBody(paraMap));

        ResponseBean.FriendListResult result = null;
        try {
            // A blocking call, which works here because onHandleIntent runs off the main thread;
            // any exception leaves result null and the pull counts as failed.
            Response<ResponseBean.FriendListResult> response = call.execute();
            result = response.body();
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }

        if (result == null) {
            return false;
        }

        Log.d(TAG, "pull_friend_list: result_code = " + result.result_code);
        // token 检查.如果退出登录，会认为本次同步失败
        if (!AccountManager.checkToken(result)) {
            return false;
        }

        if(result.result_code != 0) {
            return false;
        }

        // full pull 逻辑
        if (1 == result.is_full) return full_pull(userId, result);
        return normal_pull(result);
    }

    /**
     * Splits each added friend into its friend row and its nested user row, then inserts the two
     * lists.
     */
    public boolean bulk_insert(ArrayList<Friend> added) {
        List<Friend> friend_list = new ArrayList<Friend>();
        List<User> user_list = new ArrayList<User>();
        for (Friend friend : added) {
            friend_list.add(friend);
            user_list.add(friend.user);
        }

        boolean result = Friend.bulkInsert(friend_list);
        // &= still runs the user insert when the friend insert failed; the result is true only if
        // both inserts return true.
        result &= User.bulkInsert(user_list);
        return result;
    }

    public boolean full_pull(int userId, ResponseBean.FriendListResult result) {
        // 先删除
        String where = "uid = ?";
        // Example: userId 42 gives the argument "42", deleting every friend row whose uid is 42.
        String[] selectionArgsFriend = { "" + userId };
        YunPianApplication.getApplication().getContentResolver().delete(
                FriendProvider.CONTENT_URI,
                where,
                selectionArgsFriend
        );
        // 删除用户表中由自己持有、而且不是自己账号的信息
        where = "holder = ? AND uid != ?";
        // With userId 42 this deletes users whose holder is 42 but keeps the row whose uid is 42,
        // the account's own profile.
        String[] selectionArgsUser = { "" + userId, "" + userId };

        YunPianApplication.getApplication().getContentResolver().delete(
                UserProvider.CONTENT_URI,
                where,
                selectionArgsUser
        );

        // 然后插入最新的数据
        return bulk_insert(result.added);
    }

    public boolean normal_pull(ResponseBean.FriendListResult result) {
        for (Friend friend : result.modified) {
            // Flag 1 marks a friend removed on the server; such entries are deleted locally and
            // their nested user is not saved.
            if (1 == friend.getFlag()) {
                // 删除的好友
                friend.delete();
                // 好友删除后提供一些回调, 主要是为了删除当前的dialog内容
                Friend.afterDelFriend(friend.getFriend_uid());
                continue;
            }
            // 更新的好友
            friend.persist();

            // A modified friend without a nested user still keeps its updated friend row; only the
            // user save is skipped.
            if (friend.user == null) {
                Log.e(TAG, "pull_friend_list: user is null!");
                continue;
            }

            friend.user.persist();
        }

        // Deletions and updates above report no status, so the return value reflects only the
        // insert of added friends.
        return bulk_insert(result.added);
    }
}
