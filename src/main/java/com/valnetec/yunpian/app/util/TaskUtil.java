/*
 * Asks ActivityManager whether a named activity sits on top of the most recent task, or whether
 * the app's own process is running at foreground importance.
 */
package com.valnetec.yunpian.app.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.valnetec.yunpian.app.YunPianApplication;

import java.util.List;

public class TaskUtil {

    public static boolean isForeground(Context context, String clsName) {
        if (context == null || TextUtils.isEmpty(clsName)) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns at most the most recent task. Its top activity's fully
        // qualified class name must equal clsName exactly, so a simple class name never matches.
        List<ActivityManager.RunningTaskInfo> list = activityManager
                .getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (clsName.equals(cpn.getClassName())) {
                return true;
            }
        }
        return false;
    }
    public static boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        boolean isOnTop = false;

        ActivityManager activityManager = (ActivityManager) YunPianApplication.getApplication().getSystemService(
                Context.ACTIVITY_SERVICE);
        String packageName = YunPianApplication.getApplication().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return isOnTop;

        // Only a process whose name equals the package name exactly counts, so a process named
        // with the package plus a suffix is skipped. The first foreground match ends the scan, and
        // a null process list gives false.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isOnTop = true;
                break;
            }
        }

        return isOnTop;
    }
}
