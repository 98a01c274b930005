/*
 * Background service that replaces the logged-in user's locally stored recommendations with the
 * list fetched from the server. startAction queues an intent, and the IntentService worker thread
 * checks login and connectivity before calling pull. pull fetches synchronously and stops on any
 * Retrofit error or non-zero result code. Otherwise it deletes the user's existing rows through
 * the recommendation provider and bulk-inserts the returned rows whose user_id matches.
 */
package com.valnetec.yunpian.app.sync;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.RecommendContentProvider;
import com.valnetec.yunpian.app.network.BaseApiService;
import com.valnetec.yunpian.app.network.RequestBuilder;
import com.valnetec.yunpian.app.network.RequestInterface;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.Arrays;

import retrofit.RetrofitError;

public class RecommendSyncService extends IntentService {
    private static final String ACTION_SYNC = "com.valnetec.yunpian.app.sync.action.recommend";
    
    private static final String TAG = RecommendSyncService.class.getSimpleName();

    /**
     * Starts this service to sync recommendations. If the service is already
     * performing a task this action will be queued.
     * 
     * @see IntentService
     */
    public static void startAction(Context context) {
		Log.d(TAG,"startAction enter");
        Intent intent = new Intent(context, RecommendSyncService.class);
        intent.setAction(ACTION_SYNC);
        context.startService(intent);
    }

    public RecommendSyncService() {
        super("RecommendSyncService");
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
		Log.d(TAG,"handleActionSync: sync recommend enter");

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

		Log.d(TAG,"handleActionSync: sync recommend leave");
    }

    private boolean pull(){

        // This stays false on every early exit. Only reaching the end after the delete and insert
        // sets it to true.
        boolean result = false;

        int userId = YunPianApplication.getApplication().getUser_2().getUserId();

        BaseApiService.RecommendInterface mService = RequestBuilder.build(BaseApiService.RecommendInterface.class);
        BaseApiService.PullRecommendResultBundle body;
        try {
            // The call is blocking. On any RetrofitError the stored rows are left untouched, and
            // only network errors are logged.
            body= mService.pull_recommend(userId);
        } catch ( RetrofitError e ) {

            if( e.isNetworkError() ){
                Log.e(TAG, "pull: no internet connection!");
            }

            return result;
        }

        if (!CommonUtil.baseResultProc(body)) {
            Log.d(TAG, "pull: baseResultProc failed");
            return result;
        }

        if (body.result_code != 0) {
            Log.d(TAG,"pull: result_code = "+body.result_code );
            return result;
        }

        String mSelectionClause  = "user_id = ?";
        String[] mSelectionArgs = { (""+userId) };
        // Old rows are deleted before the new ones are inserted, so the table holds only the
        // latest list. An empty server list leaves the user with no rows at all.
        YunPianApplication.getApplication().getContentResolver().delete(RecommendContentProvider.CONTENT_URI, mSelectionClause , mSelectionArgs);

        // The array is sized for every returned row, and each rejected row leaves a trailing slot
        // empty.
        ContentValues[] cvArray = new ContentValues[body.pullRecommendResults.size()];
        int count = 0;

        for (int i = 0 ; i < cvArray.length; i++ ){
            ContentValues cv = body.pullRecommendResults.get(i).getCotentValues();
            int temp_user_id = (int)cv.getAsInteger("user_id");
            // Mismatched rows are skipped, and count advances only for rows that are kept.
            if( temp_user_id != userId ) {
                Log.e(TAG, "pull: fatal error userid = " + userId + "and temp_user_id = " + temp_user_id);
                continue;
            }
            cvArray[count++] = cv;
        }

        // copyOf trims the array to the kept rows. With 3 results where one has another user_id,
        // count is 2 and two rows are inserted.
        YunPianApplication.getApplication().getContentResolver().bulkInsert(RecommendContentProvider.CONTENT_URI, Arrays.copyOf(cvArray, count) );

        result = true;

        return result;
    }
}
