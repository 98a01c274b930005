/*
 * Checks with the server whether a newer app build exists, reports the result to a listener, and
 * may post a notification that opens VersionManageActivity. A start intent carrying
 * VERSION_UPDATE_ACTION reaches onHandleIntent on the IntentService worker thread, which calls
 * verCheck only while CommonUtil.isOnline() holds. verCheck sends the installed version name and
 * code through RequestBuilder and handles the reply in an asynchronous callback. A client that
 * binds gets the instance through BackgroundBinder and registers the listener that those callbacks
 * read from the shared field.
 */
package com.valnetec.yunpian.app.version_manage;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.RequestBuilder;
import com.valnetec.yunpian.app.network2.RequestCallBack;
import com.valnetec.yunpian.app.network2.RequestInterface;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class BackgroundService extends IntentService {
	private static final String TAG = BackgroundService.class.getSimpleName();
	public static final String VERSION_UPDATE_ACTION = "version_update_action";
	private OnVersionChangedListener listener;

	public BackgroundService() {
		super("VersionUpdateService");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new binder that only hands back this instance, which gives the
		// client access to setOnVersionChangedListener and verCheck.
		return new BackgroundBinder();
	}

	public class BackgroundBinder extends Binder {
		public BackgroundService getService() {
			return BackgroundService.this;
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (action != null) {
			if (action.equals(VERSION_UPDATE_ACTION)) {
				if (CommonUtil.isOnline()) {
					verCheck();
				}
			}
		}
	}

	public static interface OnVersionChangedListener {
		public void onVersionChanged(boolean hasChanged);
	}

	public void setOnVersionChangedListener(OnVersionChangedListener listener) {
		this.listener = listener;
	}

	public void verCheck() {
		// A null name means the package lookup inside Version failed. In that case, and for a
		// logged-out account, no request is sent and the listener is never called.
		final String versionName = Version.getAppVersion().getVersionInfo(this);
		if (versionName == null) {
			return;
		}

		if (!YunPianApplication.getApplication().getAccount().isLoggedIn())
			return;

		final int versionCode = Version.getAppVersion().getVersionCode(this);
		RequestCallBack<ResponseBean.Version> cb = new RequestCallBack<ResponseBean.Version>() {

			@Override
			public void onSuccess(Call<ResponseBean.Version> call,
								  Response<ResponseBean.Version> response) {
				ResponseBean.Version retVersionInfo = response.body();
				Log.d(TAG, "result_code:" + retVersionInfo.result_code + ";");
				// Code 1 leads to a prompt only when Version.isTimeExp reports four or more whole
				// days since the last prompt. That call also stores the current time, so a check
				// made right after returns false and the user is prompted at most once per
				// four-day window.
				if (1 == retVersionInfo.result_code) {
					if (!Version.getAppVersion().isTimeExp()) {
						Log.d(TAG, "verCheck: not need update");
						if (listener != null) {
							listener.onVersionChanged(false);
						}
						return;
					}
					if (listener != null) {
						listener.onVersionChanged(true);
					}
					sendNotification(retVersionInfo);
					stopSelf();
				} else if (retVersionInfo.result_code == 0) {
					if (listener != null) {
						listener.onVersionChanged(false);
					}
					stopSelf();
					return;
				}
			}

			@Override
			public void onFail(Call<ResponseBean.Version> call, Throwable t) {
				Log.e("version", "RetrofitError: ", t);
				if (listener != null) {
					listener.onVersionChanged(false);
				}
			}
		};
		RequestInterface.VersionInterface versionInterface = RequestBuilder
				.getInstance().build(RequestInterface.VersionInterface.class);
		// The code travels as a string, so 57 becomes "57", before buildBody wraps the map into
		// the request body.
		HashMap<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("v_name", versionName);
		paraMap.put("v_code", versionCode + "");
		Call<ResponseBean.Version> call = versionInterface
				.send_version(RequestBuilder.getInstance().buildBody(paraMap));
		call.enqueue(cb);
		Log.d(TAG, "versionName:" + versionName + ";versionCode:" + versionCode);
	}

	private boolean isSyncContactsTimeExp() {
		long lastSyncTime = YunPianApplication.getApplication().getAccount().getSyncContactTime();
		long curTime = System.currentTimeMillis();
		Log.d(TAG, "current:" + System.currentTimeMillis() + ";lastSyncTime:"
				+ lastSyncTime);
		// resync contacts once three days have passed
		if (((curTime - lastSyncTime) / 86400000L) >= 3) {
			YunPianApplication.getApplication().getAccount().setSyncContactTime();
			return true;
		}
		return false;
	}

	private void sendNotification(ResponseBean.Version retVersionInfo) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// With a fixed id of 1000, each new prompt replaces any earlier one still shown instead of
		// stacking.
		int index = 1000;
		int icon = R.drawable.arrow_down;
		CharSequence tickerText = "\u4e91\u9b54\u65b9\u6709\u597d\u73a9\u5185\u5bb9\u66f4\u65b0,\u8bf7\u66f4\u65b0\uff01";
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText,
					when);
		notification.defaults = Notification.DEFAULT_ALL;
		Intent newintent = new Intent(getApplicationContext(),
				VersionManageActivity.class);
		newintent.putExtra("ver_name", retVersionInfo.v_name);
		newintent.putExtra("ver_url", retVersionInfo.v_url);
		newintent.putExtra("ver_content", retVersionInfo.v_content);
		Log.e("Version", "url:" + retVersionInfo.v_url);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
		// extras, so tapping the prompt opens the latest version data.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, newintent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = new Notification.Builder(
				getApplicationContext());
		builder.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.notify_newmessage)
				.setContentTitle("\u4e91\u9b54\u65b9\u6709\u597d\u73a9\u5185\u5bb9\u66f4\u65b0,\u8bf7\u66f4\u65b0\uff01")
				.setContentText("\u66f4\u65b0\u8bf7\u70b9\u6211")
				.setTicker(tickerText).setContentIntent(pendingIntent)
				.setDefaults(Notification.DEFAULT_ALL);
		// build() exists only from Jelly Bean (API 16), so older devices fall back to
		// getNotification(). Either result replaces the notification constructed above.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = builder.build();
		} else {
			notification = builder.getNotification();

		}
		if (notification != null) {
			Log.e("notifacation", "notifacation is ok");
			mNotificationManager.notify(index, notification);
		}
	}
}
