/*
 * Keeps usage counters in an ObscuredSharedPreferences store named APP_NAME. It tracks a startup
 * count with the time of the last startup, plus running totals for background and foreground
 * durations, each with the time it last grew. Every add method reads the stored value, writes the
 * new sum, and then writes the current time in a separate commit. Each getter returns 0 until
 * something has been stored.
 */
package com.valnetec.yunpian.app.util;

import android.content.Context;

import com.valnetec.yunpian.app.YunPianApplication;

public class UserBehaviorRecordUtil {

    /**
     * Static fields are initialized in textual order, so mContext must stay declared above
     * preferences. If it were moved below, it would still be null when getPrefs runs.
     */
    private static Context mContext = YunPianApplication.getApplication();

    public static final String APP_NAME      = "yunmofang";
    private static final String KEY_STARTUP_COUNT = "key_startup_count";
    private static final String KEY_STARUP_TIME   = "key_startup_time";

    private static final String KEY_APP_IN_BACK_TIME   = "key_app_in_back_time";
    private static final String KEY_APP_IN_BACK_RECORD_TIME   = "key_app_in_back_record_time";
    private static final String KEY_APP_IN_FORE_TIME   = "key_app_in_fore_time";
    private static final String KEY_APP_IN_FORE_RECORD_TIME   = "key_app_in_fore_record_time";

    private static final ObscuredSharedPreferences preferences = ObscuredSharedPreferences.getPrefs(mContext, APP_NAME, Context.MODE_PRIVATE);

    public static int getStartupCount() {
        return preferences.getInt(KEY_STARTUP_COUNT, 0);
    }

    /**
     * Raises the stored count by one, so 3 becomes 4, and records this call's time as the last
     * startup.
     */
    public static void addStartupCount() {
        int startupCount = getStartupCount();
        preferences.edit().putInt(KEY_STARTUP_COUNT, startupCount + 1).commit();
        preferences.edit().putLong(KEY_STARUP_TIME, System.currentTimeMillis()).commit();
    }

    public static long getLastStartupTime() {
        return preferences.getLong(KEY_STARUP_TIME, 0) ;
    }

    /**
     * Adds duration to the stored total, so a stored 120 plus 30 leaves 150. It then stamps the
     * current time as the moment the total last changed; addAppInForeTime does the same with the
     * foreground keys.
     */
    public static void addAppInBackTime(int duration) {
        int sum = getAppInBackTime() ;
        preferences.edit().putInt(KEY_APP_IN_BACK_TIME, duration + sum).commit();
        preferences.edit().putLong(KEY_APP_IN_BACK_RECORD_TIME, System.currentTimeMillis()).commit();

    }
    public static int getAppInBackTime() {
        return preferences.getInt(KEY_APP_IN_BACK_TIME, 0);
    }

    public static long getRecordAppInBackTime(){
        return preferences.getLong(KEY_APP_IN_BACK_RECORD_TIME, 0);
    }

    public static void addAppInForeTime(int duration){
        int sum = getAppInForeTime();
        preferences.edit().putInt(KEY_APP_IN_FORE_TIME, sum + duration).commit();
        preferences.edit().putLong(KEY_APP_IN_FORE_RECORD_TIME, System.currentTimeMillis()).commit();
    }

    public static int getAppInForeTime(){
        return preferences.getInt(KEY_APP_IN_FORE_TIME, 0);
    }

    public static long getRecordAppInForeTime(){
        return preferences.getLong(KEY_APP_IN_FORE_RECORD_TIME, 0);
    }
}
