/*
 * Synchronizes interaction rows for one user pair (userId, toUid) between the local content
 * provider and the server. pullFromServer runs on a new thread: it asks the manager for the first
 * sync time, requests entries since then, and inserts each returned row through the provider.
 * push2Server gathers every local row whose flag is not CLEAN, uploads them in one request, then
 * has the manager either mark each row clean or delete it, depending on the flag the server
 * returns for it. Both paths use blocking Retrofit execute calls off the main thread and report
 * completion through the optional listener.
 */
package com.valnetec.yunpian.app.network2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.account.AccountManager;
import com.valnetec.yunpian.app.contentprovider.InteractionContentProvider;
import com.valnetec.yunpian.app.controller.InteractionManager;
import com.valnetec.yunpian.app.database.interaction.InteractionTable;
import com.valnetec.yunpian.app.database.interaction.StateFlag;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network.entity.InteractBundleObject;
import com.valnetec.yunpian.app.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

/**
 * 同步动态数据 服务器交互
 *
 */
public class InteractionRequest {
    /**
     * Captured once when the class loads and used for the content resolver in the pull path, so
     * the application object must already exist when this class is first touched.
     */
    private static final Context mContext = YunPianApplication.getApplication().getApplicationContext();




    /**
     * Returns at once because all work happens on a new thread, which means overlapping calls can
     * run at the same time.
     */
    public static void pullFromServer(final int userId, final int toUid, final InteractionManager interactionCon, final InteractionManager.SyncInteractionListener listener) {
        Thread pullThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The watermark is read on the worker thread and sent to the server as
                    // last_sync_time.
                    int firstSyncTime = interactionCon.getFirstSyncTime(userId, toUid);

                    RequestInterface.InteractionInterface interactInterface = RequestBuilder.getInstance().build(RequestInterface.InteractionInterface.class);
                    HashMap<String, Object> paraMap = new HashMap<>();
                    paraMap.put("to_uid", toUid);
                    paraMap.put("last_sync_time", firstSyncTime);
                    Call<ResponseBean.InteractionPullResultBundle> call = interactInterface.pull(RequestBuilder.getInstance().buildBody(paraMap));
                    // execute() blocks this worker thread until the response arrives. Any
                    // exception from here on lands in the catch, and the listener is then not told
                    // that the pull finished.
                    ResponseBean.InteractionPullResultBundle pullResltList = call.execute().body();
                    // Rows are written only when the token check passes and result_code is 0.
                    // Otherwise nothing is inserted, but pullFiinsh is still called.
                    if (AccountManager.checkToken(pullResltList) && pullResltList.result_code == 0) {
                        for (InteractBundleObject object : pullResltList.pullResults) {
                            ContentValues values = object.getCotentValues();
                            LogUtil.i("pull:" + values.toString());
                            // Each returned object becomes its own insert through the provider
                            // URI.
                            mContext.getContentResolver().insert(InteractionContentProvider.CONTENT_URI, values);
                        }
                    }
                    if( listener != null ){
                        listener.pullFiinsh();
                    }
                } catch (Exception e) {
                    LogUtil.e("pullFromServer: ERROR:" + e.getMessage());
                }
            }
        });
        pullThread.start();
    }

    /**
     * From a worker thread the push runs synchronously, so the caller blocks until pushFinish.
     * From the main thread it moves to a new thread and returns immediately.
     */
    public static void push2Server(final int userId, final int toUid, final InteractionManager interactionCon, final InteractionManager.SyncInteractionListener listener) {
        if (!isInMainThread()){
            push2ServerNotNewThread(userId, toUid, interactionCon, listener);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run(){
                    push2ServerNotNewThread(userId, toUid, interactionCon, listener);
                }
            }).start();
        }
    }

    private static void push2ServerNotNewThread(final int userId, final int toUid, final InteractionManager interactionCon, final InteractionManager.SyncInteractionListener listener) {
        // Selects this pair's rows whose flag differs from CLEAN's value. The argument order must
        // match the placeholders: toUid, then the CLEAN flag, then userId.
        String where = "to_user_id = ? AND flag != ? AND user_id = ?";
        String[] mSelectionArgs = {"" + toUid, "" + StateFlag.CLEAN.getFlag(), "" + userId};

        Cursor cursor = YunPianApplication.getApplication().getContentResolver().query(InteractionContentProvider.CONTENT_URI, InteractionTable.mProjection, where, mSelectionArgs, null);

        // With nothing to push, the cursor is closed if one exists and pushFinish still fires, so
        // a listener always gets an answer on this path.
        if (cursor == null || cursor.getCount() == 0){
            if (cursor != null) {
                cursor.close();
            }
            if (listener != null) {
                listener.pushFinish();
            }
            return;
        }
        LogUtil.d("push2Server size:" + cursor.getCount());
        ArrayList<InteractBundleObject> bundleObjectList = new ArrayList<>();
        // Positions the cursor before the first row so that moveToNext visits every row from the
        // start.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            InteractBundleObject object = new InteractBundleObject(cursor);
            bundleObjectList.add(object);
        }
        // The cursor is closed before the network call, so no database cursor stays open during
        // the upload; the list already holds every row.
        cursor.close();
        try {
            RequestInterface.InteractionInterface interactInterface = RequestBuilder.getInstance().build(RequestInterface.InteractionInterface.class);
            HashMap<String, Object> paraMap = new HashMap<>();
            // All unsynchronized rows go out together in a single request under the content key.
            paraMap.put("content", bundleObjectList);
            Call<ResponseBean.InteractPushResultBundle> call = interactInterface.push(RequestBuilder.getInstance().buildBody(paraMap));
            ResponseBean.InteractPushResultBundle pushResult = call.execute().body();
            if (AccountManager.checkToken(pushResult) && pushResult.result_code == 0) {
                LogUtil.d("push2Server: pushResults size:" + pushResult.pushResults.size());
                // Each result names one entity. A CLEAN flag stores the server sync_time through
                // updateDirty, and an INVALID flag removes the row for good. Any other flag leaves
                // the row unchanged, so it is selected again on the next push.
                for (ResponseBean.InteractPushResult result : pushResult.pushResults) {
                    if (result.flag == StateFlag.CLEAN.getFlag()) {
                        interactionCon.updateDirty(result.entity_id, result.sync_time, result.flag);
                    } else if (result.flag == StateFlag.INVALID.getFlag()) {
                        interactionCon.deleteInteractionReally(result.entity_id, result.flag);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.d("push2Server ERROR:" + e.getMessage());
        }
        // Runs whether the upload succeeded or threw inside the try, unlike the pull path.
        if(listener!=null){
            listener.pushFinish();
        }
    }

    /**
     * Compares the calling thread's Looper with the main one. A worker thread that has no Looper
     * gets null and therefore counts as not main.
     */
    private static boolean isInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
