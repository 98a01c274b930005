/*
 * Drives background re-login for the XMPP connection. Login starts one worker thread at a time
 * under a class-wide lock; the worker signs in on the shared XmppManager and updates its state. On
 * failure it schedules a wake-up alarm broadcast whose receiver calls login again, doubling the
 * delay each time up to ten minutes. Only the newest instance's receiver stays registered, because
 * each construction unregisters the one before.
 */
package com.valnetec.yunpian.app.message_channel.xmpp;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.message_channel.MsgChannel;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.xmpp.util.PreferenceUtils;

public class XmppReconnectAlarm {

	public static final String LOGOUT = "logout";//主动退出
	public static final String LOGIN_FAILED = "login failed";//登录失败
	
	private static final String RECONNECT_ALARM = "com.way.xmpp.RECONNECT_ALARM";
	/**
	 * Cap for the retry delay, in seconds (ten minutes).
	 */
	private static final int RECONNECT_MAXIMUM = 10 * 60;
	private static final int RECONNECT_AFTER = 5;

	private String TAG = XmppReconnectAlarm.class.getName();
	private XmppManager mManager;
	private Context mCtx;
	/**
	 * Static so every instance sees the single running login thread and refuses to start a second.
	 */
	private static Thread mConnectingThread;
	
	private ActivityManager mActivityManager;
	private PendingIntent mPAlarmIntent;
	private BroadcastReceiver mAlarmReceiver = new ReconnectAlarmReceiver();
	/**
	 * Static so a later instance can unregister the receiver that the previous instance registered
	 * on its context.
	 */
	private static BroadcastReceiver sRegisteredReceiver;
	private static Context sRegisteredCtx;
	private Intent mAlarmIntent = new Intent(RECONNECT_ALARM);

	private int mReconnectTimeout = RECONNECT_AFTER;

	public XmppReconnectAlarm(XmppManager manager) {
		mManager = manager;
		initReconnectAlarm();
	}
	
	private void initReconnectAlarm() {
		mCtx = YunPianApplication.getApplication().getBaseContext();
		mActivityManager = (ActivityManager) mCtx.getSystemService(Context.ACTIVITY_SERVICE);
		// The same action and request code with FLAG_UPDATE_CURRENT yield the same pending intent
		// across instances, so any instance's set or cancel acts on one shared alarm.
		mPAlarmIntent = PendingIntent.getBroadcast(mCtx, 0, mAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		synchronized (XmppReconnectAlarm.class) {
			if (sRegisteredReceiver != null) {
				sRegisteredCtx.unregisterReceiver(sRegisteredReceiver);
			}
			mCtx.registerReceiver(mAlarmReceiver, new IntentFilter(RECONNECT_ALARM));
			sRegisteredReceiver = mAlarmReceiver;
			sRegisteredCtx = mCtx;
		}
	}
	
	public void login() {
		synchronized (XmppReconnectAlarm.class) {
		// With no network nothing starts and no alarm is set, so a retry waits for the next
		// caller.
		if (!CommonUtil.isNetworkAvailable()) {
			Log.d(TAG, "network is invalid");
		} else if (mConnectingThread != null) {
			Log.d(TAG, "a connection is still goign on!");
		} else {
			mConnectingThread = new Thread() {
				@Override
				public void run() {
					try {
						postConnecting();
						boolean ok = xmppLogin();
						if (ok) {
							postConnectionScuessed();
						} else {
							postConnectionFailed(LOGIN_FAILED);
						}
					} catch (Exception e) {
						String message = e.getLocalizedMessage();
						if (e.getCause() != null) {
							message += "\n" + e.getCause().getLocalizedMessage();
						}
						postConnectionFailed(message);
						e.printStackTrace();
					} finally {
						// Clearing the thread under the lock in finally lets the next login start
						// even after an exception.
						synchronized (XmppReconnectAlarm.class) {
							mConnectingThread = null;
						}
					}
				}
			};
			mConnectingThread.start();
		}
		}
	}

	private class ReconnectAlarmReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			login();
		}
	}
	
	private void postConnecting() {
		connecting();
	}

	private void postConnectionScuessed() {
		connectionScuessed();
	}

	private void postConnectionFailed(String reason) {
		connectionFailed(reason);
	}

	private void connectionScuessed() {
		Log.d(TAG, "connectionScuessed");
		// Success resets the delay to 5 seconds for the next outage.
		mReconnectTimeout = RECONNECT_AFTER;
		mManager.setXmppState(XmppState.CONNECTED);
		mManager.sendJpushStatus(1);
	}

	private void connecting() {
		Log.d(TAG, "connecting");
		mManager.setXmppState(XmppState.RECONNECTING);
	}

	private void connectionFailed(String reason) {
		Log.d(TAG, "connectionFailed");
		// A LOGOUT reason cancels the pending alarm and closes the state; with no network, or with
		// reconnect turned off in preferences, the alarm is cancelled too.
		if (TextUtils.equals(reason, LOGOUT)) {
			AlarmManager alarm = (AlarmManager) mCtx.getSystemService(Context.ALARM_SERVICE);
			alarm.cancel(mPAlarmIntent);
			mManager.setXmppState(XmppState.CLOSED);
		} else if (CommonUtil.isNetworkAvailable()) {
			boolean enableReconnect = PreferenceUtils.getPrefBoolean(mCtx, "reconnect", true);
			if (enableReconnect) {
				Log.d(TAG, "connectionFailed next reconnect is " + mReconnectTimeout + "s");
				AlarmManager alarm = (AlarmManager) mCtx.getSystemService(Context.ALARM_SERVICE);
				// The delay doubles after each scheduling: 5, 10, 20 ... 320, then 640 is capped
				// at 600 seconds.
				alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + mReconnectTimeout * 1000, mPAlarmIntent);
				mReconnectTimeout = mReconnectTimeout * 2;
				if (mReconnectTimeout > RECONNECT_MAXIMUM) {
					mReconnectTimeout = RECONNECT_MAXIMUM;
				}
			} else {
				AlarmManager alarm = (AlarmManager) mCtx.getSystemService(Context.ALARM_SERVICE);
				alarm.cancel(mPAlarmIntent);
			}
		} else {
			AlarmManager alarm = (AlarmManager) mCtx.getSystemService(Context.ALARM_SERVICE);
			alarm.cancel(mPAlarmIntent);
		}
	}

	/**
	 * Logs in with the current user's numeric id and the shared password, reconnecting first only
	 * when the socket is down. Already being authenticated counts as success, and any exception
	 * counts as failure.
	 */
	private boolean xmppLogin() {
		int userId = YunPianApplication.getApplication().getUser_2().getUserId();
		String userAcc = "" + userId;
		String userPasswd = MsgChannel.REGISTER_PASSWD;
		boolean isSucceed = false;
		try {
			if (mManager.getConnection().isAuthenticated()) {
				isSucceed = true;
				return isSucceed;
			} else {

				if (!mManager.getConnection().isConnected()) {
					mManager.reConnect();
				}
				mManager.getConnection().login(userAcc, userPasswd, "XMPP");
				isSucceed = mManager.getConnection().isAuthenticated();
				return isSucceed;
			}
		} catch (Exception e) {
			return isSucceed;
		}
	}
}
