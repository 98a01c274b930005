/*
 * Schedules one-shot alarms that start the news refresh service through NewsAlarmReceiver.
 */
package com.valnetec.yunpian.app.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.information.YYNewSManager;

/**
 * 新闻定时刷新：到点时刷新新闻（YYNewsService）并通知。
 */
public class InformationAlarmManager {
	/**
	 * The same request code and intent always yield the same PendingIntent, which is why a new set
	 * replaces a pending alarm instead of adding one.
	 */
	private static final int NEWS_ALARM_REQUEST_CODE = 102;

	/** @param delayMills 距现在的毫秒数，再次调用会替换未到的闹钟 */
	public synchronized static void startNewsAlarm(long delayMills) {
		Context context = YunPianApplication.getApplication();
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NEWS_ALARM_REQUEST_CODE,
				new Intent(context, NewsAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Counts from boot, including deep sleep, and wakes the device. A delay of 60000 fires
		// about one minute after this call. Each call schedules only one firing.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMills, pendingIntent);
	}

	public static class NewsAlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			YYNewSManager.startServiceNotifi();
		}
	}
}
