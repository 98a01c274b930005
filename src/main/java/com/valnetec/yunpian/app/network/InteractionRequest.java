/*
 * Synchronizes interaction records between the local content provider and the server for one user
 * and card, using blocking Retrofit calls kept off the main thread. pullFromServer fetches records
 * from the sync time the manager supplies and inserts each one locally. push2Server gathers local
 * rows whose flag is not CLEAN and sends them, then has the InteractionManager mark confirmed rows
 * clean or delete invalid ones. Completion is reported through the SyncInteractionListener rather
 * than through events.
 */
package com.valnetec.yunpian.app.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.InteractionContentProvider;
import com.valnetec.yunpian.app.controller.InteractionManager;
import com.valnetec.yunpian.app.database.interaction.InteractionTable;
import com.valnetec.yunpian.app.database.interaction.StateFlag;
import com.valnetec.yunpian.app.network.entity.InteractBundleObject;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;

import java.util.ArrayList;

public class InteractionRequest {
    /**
     * Application context captured at class load so the background threads can reach the content
     * resolver without an Activity.
     */
    private static final Context mContext = YunPianApplication.getApplication().getApplicationContext();

    public static void pullFromServer(final int userId, final String toCardId,
            final InteractionManager interactionCon, final InteractionManager.SyncInteractionListener listener) {
        // Runs on a new thread because the pull call returns its result directly and so blocks
        // while the request is in flight.
        Thread mPullThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    int sync_time = interactionCon.getFirstSyncTime(userId, toCardId);
                    RequestInterface.InteractionInterface interactionInterface = RequestBuilder.build(RequestInterface.InteractionInterface.class);
                    ResponseBean.InteractionPullResultBundle pullResltList = interactionInterface.pull(userId, toCardId,
                            sync_time, 2);
                    // Rows are inserted only when baseResultProc accepts the bundle and
                    // result_code is 0; otherwise nothing is written, but the listener is still
                    // told the pull finished.
                    if (CommonUtil.baseResultProc(pullResltList) && pullResltList.result_code == 0) {
                        for (InteractBundleObject pull : pullResltList.pullResults) {
                            ContentValues contentValues = pull.getCotentValues();
                            LogUtil.i("pull:" + contentValues.toString());
                            mContext.getContentResolver().insert(InteractionContentProvider.CONTENT_URI, contentValues);
                        }
                    }
                    // Skipped if anything above throws, because the catch only logs, so a listener
                    // cannot count on pullFiinsh after an error.
                    listener.pullFiinsh();
                } catch (Exception e) {
                    LogUtil.e("pullFromServer: ERROR:" + e.getMessage());
                }
            }
        });
        mPullThread.start();
    }

    public static void push2Server(final int userId, final String toCardId, final InteractionManager interactionCon,
            final InteractionManager.SyncInteractionListener listener) {
        // Off the main thread the push runs on the caller's thread, so the listener is called
        // before push2Server returns. On the main thread a new thread is started and the call
        // returns at once.
        if (!isInMainThread()) {
            push2ServerNotNewThread(userId, toCardId, interactionCon, listener);
        } else {
            Thread push2ServerThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    push2ServerNotNewThread(userId, toCardId, interactionCon, listener);

                }
            });
            push2ServerThread.start();
        }
    }

    private static void push2ServerNotNewThread(final int userId, final String toCardId,
            final InteractionManager interactionCon, final InteractionManager.SyncInteractionListener listener)
    {
        // Select this user's entries for the card that are not yet synced
        String mSelection = "to_card_id = ? AND flag != ? AND user_id = ?";
        // The flag and user id are converted to strings because selection arguments are bound as
        // text.
        String[] mSelectionArgs = new String[] { toCardId, "" + StateFlag.CLEAN.getFlag(), "" + userId };
        Cursor cursor = YunPianApplication.getApplication().getContentResolver()
                .query(InteractionContentProvider.CONTENT_URI, InteractionTable.mProjection, mSelection, mSelectionArgs,
                        null);
        // An empty or missing result still reports pushFinish, so callers waiting on the listener
        // are not left hanging.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            listener.pushFinish();
            return;
        }
        LogUtil.d("push2Server size:" + cursor.getCount());
        ArrayList<InteractBundleObject> bundleObjectList = new ArrayList<InteractBundleObject>();
        // Rewinds to before the first row so the loop visits every row from the start.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            InteractBundleObject intObj = new InteractBundleObject(cursor);
            bundleObjectList.add(intObj);
        }
        // Closed before the network call so the cursor is not held open for the length of the
        // request.
        cursor.close();
        try {
            RequestInterface.InteractionInterface interactionInterface = RequestBuilder.build(RequestInterface.InteractionInterface.class);
            ResponseBean.InteractPushResultBundle pushResultList = interactionInterface.push(bundleObjectList,
                    2);
            if (CommonUtil.baseResultProc(pushResultList) && pushResultList.result_code == 0) {
                LogUtil.d("push2Server: pushResults size:" + pushResultList.pushResults.size());
                for (ResponseBean.InteractPushResult pushResult : pushResultList.pushResults) {
                    // Only CLEAN and INVALID results change local state. Entries returned with any
                    // other flag stay as they are and are selected again on the next push.
                    if (pushResult.flag == StateFlag.CLEAN.getFlag()) {
                        // update dirty
                        interactionCon.updateDirty(pushResult.entity_id, pushResult.sync_time, pushResult.flag);

                    }
                    else if (pushResult.flag == StateFlag.INVALID.getFlag()) {
                        // delete
                        interactionCon.deleteInteractionReally(pushResult.entity_id, pushResult.flag);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.d("push2Server ERROR:" + e.getMessage());
        }
        // Reached after the catch too, so the listener hears pushFinish even when the request
        // throws.
        if (listener != null) {
            listener.pushFinish();
        }
    }

    private static boolean isInMainThread() {
        // Threads without a Looper get null here and count as not main.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return true;
        }
        return false;
    }
}
