/*
 * Base for prompt classes that ask ActivityManager.getRunningTasks(1) which activity tops the most
 * recent task. It can check whether that activity belongs to this app's package, or whether it is
 * the chat details screen.
 */
package com.valnetec.yunpian.app.message_channel.manager.recive_message.new_message;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public abstract class Prompt {
    public Context mContext;

    public Prompt(Context context) {
        mContext = context;
    }

    public final boolean isOnFrontground() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
        // If no task is reported, the app is treated as not in the foreground.
        if (runningTaskInfo.size() <= 0)
            return false;

        ComponentName componentInfo = runningTaskInfo.get(0).topActivity;

        // Compared by package name, so any activity of this app counts as foreground.
        if (TextUtils.equals(mContext.getPackageName(), componentInfo.getPackageName())) {
            return true;
        }

        return false;
    }

    public final boolean isOnChatActivity() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
        if (runningTaskInfo.size() == 0)
            return false;

        ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
        // This is a substring match on the class name, so any class name containing
        // ChatDetailsActivity matches.
        if (componentInfo.getClassName().contains("ChatDetailsActivity")) {
            return true;
        }

        return false;
    }
}
