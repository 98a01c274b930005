/*
 * Handles broadcasts from the JPush SDK. For a custom message, it shows the text in a dialog when
 * the app is in the foreground, or else adds it to a string set saved under "XiaoMoNv". For an
 * opened notification, it launches MainActivity and clears all notifications. After either branch,
 * and for any other action, onReceive runs handleExtras, then clearNotificationOnResume, then
 * ActionProc.doAction, in that order.
 */
package com.valnetec.yunpian.app.Jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.valnetec.yunpian.app.MainActivity;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.dialog.XiaoMoNvDialog;
import com.valnetec.yunpian.app.dynamic.http.utils.SharedPrefenceUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.TaskUtil;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushBroadcastReceiver extends BroadcastReceiver {
    public JpushBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d("onReceive");
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            // A foreground app gets the dialog at once. It is built on the application context
            // because the receiver's context is not an activity.
            if (TaskUtil.isAppOnForeground()) {
                XiaoMoNvDialog dialog = new XiaoMoNvDialog(YunPianApplication.getApplication(),message);
                dialog.show();
            } else {
                // Messages that arrive in the background are kept for later. Being a Set, a
                // message whose text is already stored is kept only once. The null check covers
                // the helper returning null despite the empty default passed in.
                Set<String> saveSet =  SharedPrefenceUtil.readStringSet(YunPianApplication.getApplication(),"XiaoMoNv",new HashSet<String>());
                if (saveSet == null){
                    saveSet = new HashSet<String>();
                }
                saveSet.add(message);
                SharedPrefenceUtil.writeStringSet(YunPianApplication.getApplication(),"XiaoMoNv",saveSet);
            }

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            onNotificationClicked(context, intent);
        }
        // This runs for every action, not only for the two handled above, so extras on any
        // broadcast are inspected.
        handleExtras(context, intent.getExtras());

        clearNotificationOnResume(context, intent);

        String action = intent.getAction();
        new ActionProc().doAction(action);
    }

    private void onNotificationClicked(Context context, Intent intent) {
        Intent launch = new Intent(context, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a receiver's context,
        // which is not an activity.
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
        JPushInterface.clearAllNotifications(context);
    }

    private void clearNotificationOnResume(Context context, Intent intent) {
        if (TaskUtil.isAppOnForeground()) {
            LogUtil.i("app is on foreground!");
            // When the broadcast carries no notification id, this falls back to 0, and that value
            // is passed to clearNotificationById unchanged.
            int notifyId = intent.getIntExtra(JPushInterface
                    .EXTRA_NOTIFICATION_ID, 0);
            JPushInterface.clearNotificationById(context,notifyId);
        }
    }

    private void handleExtras(Context context, Bundle bundle) {
        // Extras are ignored until the Account reports a logged-in user.
        if (!YunPianApplication.getApplication().getAccount().isLoggedIn()) {
            return;
        }
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        if (TextUtils.isEmpty(extras))
            return;
        LogUtil.i("extras : " + extras);
        try {
            // optInt yields 0 when "type" is missing or not numeric, rather than throwing.
            int type = new JSONObject(extras).optInt(JpushExtra.TYPE);
            LogUtil.i("type : " + type);
            switch (type) {
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
