/*
 * Schedules a single wake-up broadcast that delivers the sync alarm action, read from a string
 * resource, to RemoteSyncAlarmReceiver.
 */
package com.valnetec.yunpian.app.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;

public class  RemoteSyncAlarmManager {
    private static final String TAG = RemoteSyncAlarmManager.class.getSimpleName();
    private static final int ONE_SHOT_ALARM_REQUEST_CODE = 100;
    private static final int PERIOD_ALARM_REQUEST_CODE = 101;
    /**
     * Captured once at class load, so the application object must exist before this class is first
     * used.
     */
    private static final Context context = YunPianApplication.getApplication();

    public synchronized static void startOneShotAlarm(int first_time_offset) {
        Log.i(TAG, "start one shot alarm");

        Intent intent = new Intent(context, RemoteSyncAlarmReceiver.class);
        intent.setAction(context.getResources().getString(R.string.sync_alarm_action));
        // Request code 100 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a later call
        // replaces the pending alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ONE_SHOT_ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // first_time_offset is in milliseconds on the elapsed-realtime clock, which keeps counting
        // during sleep; an offset of 60000 fires about a minute after the call and wakes the
        // device.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + first_time_offset, pendingIntent);
    }
}
