/*
 * Registers a logged-in user's JPush registration id with the server, retrying until a result
 * arrives. It records the registered user id in the ObscuredSharedPreferences file, so later calls
 * for the same user send nothing. Each instance subscribes itself to the default EventBus when
 * constructed and unsubscribes when its work ends. Results come back as events tagged
 * REQ_JPUSH_EVENT_TAG.
 */
package com.valnetec.yunpian.app.util;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network.ResponseCode;
import com.valnetec.yunpian.app.network2.JPushRequest;

import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class JPushUtil {

	private static final String APP_NAME = AppUtil.APP_NAME;
	private Timer mTimer;
	public static final String Connetct_TO_JPUSH_USER_ID = "connect_to_jpush_user_id";
	public static  final String REQ_JPUSH_EVENT_TAG = "req_jpush";

	/**
	 * Creates a new instance on every call, and each one is subscribed to the EventBus separately.
	 */
	public static JPushUtil getInstance() {
		return new JPushUtil();
	}

	public JPushUtil() {
		EventBus.getDefault().register(this);
	}

	/**
	 * Rejects ids of 0 or less, and only unsubscribes if this user id is already recorded. Otherwise it
	 * sends now and again every 5000 ms until onRegJPushFinish stops the timer.
	 */
	public void regJPushClientId(final int userId, final String regJPushId, final int deviceType) {
		// Ids must be positive, so the stored value 0 that unregJPushClientId writes never matches
		// below.
		if (userId <= 0) {
			throw new IllegalArgumentException("非登录用户不能注册极光推送服务");
		}
		if (getConnectToJPushUserId() == userId) {
			LogUtil.i("currectId equals connect to jpush_user_id");
			// Only an instance with no running timer leaves the bus here.
			if (mTimer == null) {
				EventBus.getDefault().unregister(this);
			}
			return;
		}

		// 每 5 秒重试注册，直到收到结果
		mTimer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				JPushRequest.regJPushClientId(userId, regJPushId, deviceType, REQ_JPUSH_EVENT_TAG);
			}
		};

		// The first request runs at once, then again every 5000 ms on the timer's thread.
		mTimer.schedule(task, 0, 5000);
	}

	public void unregJPushClientId(int userId, final String regJPushId, final int deviceType) {
		JPushRequest.unregJPushClientId(userId, regJPushId, deviceType);
		// The stored id is cleared without waiting for the server's reply, so the next
		// regJPushClientId sends again for any user.
		setConnectToJPushUserId(0);
		if (mTimer == null) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * Result 0 stores the id of the account signed in at that moment, not the id passed to
	 * regJPushClientId. Results 0 and NERWORK_NOT_AVAILABLE stop the retries and end the
	 * subscription. Any other code leaves the timer retrying.
	 */
	@Subscriber(tag = REQ_JPUSH_EVENT_TAG)
	private void onRegJPushFinish(
			ResponseBean.BaseResultEvent event) {
		LogUtil.i("getResultCode : "+event.resultCode);
		if (event.resultCode == 0) {
			setConnectToJPushUserId(YunPianApplication.getApplication().getAccount().getUserId());
		}

		if (event.resultCode == 0 || event.resultCode == ResponseCode.NERWORK_NOT_AVAILABLE) {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * 获取当前客户端的JPush注册号
	 */
	public static String getRegJpushId() {
		Context context = YunPianApplication.getApplication();
		return JPushInterface.getRegistrationID(context);
	}

	private synchronized int getConnectToJPushUserId() {
		ObscuredSharedPreferences prefs = ObscuredSharedPreferences.getPrefs(YunPianApplication.getApplication(), APP_NAME,
				Context.MODE_PRIVATE);
		return prefs.getInt(Connetct_TO_JPUSH_USER_ID, 0);
	}

	private synchronized void setConnectToJPushUserId(int userId) {
		ObscuredSharedPreferences prefs = ObscuredSharedPreferences.getPrefs(YunPianApplication.getApplication(), APP_NAME,
				Context.MODE_PRIVATE);
		prefs.edit().putInt(Connetct_TO_JPUSH_USER_ID, userId).commit();
	}
}
