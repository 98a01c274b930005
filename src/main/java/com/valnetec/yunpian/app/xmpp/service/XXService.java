/*
 * Android service that signs the current user in to XMPP when created and then offers roster add
 * and remove to bound clients through XXBinder. Login and each roster change run as tasks on one
 * single-thread executor, so they run in submission order and never at the same time, and a roster
 * change queued after Login waits for the login attempt. The login result goes to the registered
 * status callback, if any, as CONNECTED or DISCONNECTED with a reason. onDestroy logs out and
 * shuts the executor down, after which it accepts no new tasks.
 */
package com.valnetec.yunpian.app.xmpp.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.message_channel.xmpp.XmppManager;
import com.valnetec.yunpian.app.message_channel.xmpp.XmppProtocol;
import com.valnetec.yunpian.app.sync.RemoteSyncService;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * XMPP服务：创建时以当前用户登录，提供好友名单操作；网络操作在后台线程进行
 */
public class XXService extends Service {
	/**
	 * Status codes passed to connectionStatusChanged after each login attempt.
	 */
	public static final int CONNECTED = 0;
	public static final int DISCONNECTED = -1;
	private String TAG = XXService.class.getName();
	private final IBinder mBinder = new XXBinder();
	/**
	 * One worker thread keeps the network calls off the main thread and in order.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Set and cleared by bound callers, read on the worker thread.
	 */
	private IConnectionStatusCallback mCallback;
	private XmppProtocol mProtocol;

	public class XXBinder extends Binder {
		public XXService getService() {
			return XXService.this;
		}
	}

	/**
	 * Searches the running services for this class name; asking for up to Integer.MAX_VALUE
	 * entries leaves none out.
	 */
	public static boolean isWorked(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (XXService.class.getName().equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mProtocol = new XmppProtocol();
		Login();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed, and onCreate then
		// signs in again.
		return START_STICKY;
	}

	public void registerConnectionStatusCallback(IConnectionStatusCallback callback) {
		mCallback = callback;
	}

	public void unRegisterConnectionStatusCallback() {
		mCallback = null;
	}

	public boolean isAuthenticated() {
		return XmppManager.getInstance().getConnection().isAuthenticated();
	}

	public void Login() {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Stays "" when login returns false without throwing, as well as on success.
				String reason = "";
				boolean ok = false;
				try {
					// The numeric user id becomes the XMPP login name; the sync starts whenever
					// login returns without throwing, whatever its boolean result.
					ok = mProtocol.login("" + YunPianApplication.getApplication().getUser_2().getUserId());
					// the card sync: cards for the chat screens, new friends into the roster
					RemoteSyncService.startActionSync(XXService.this);
				} catch (Exception e) {
					reason = String.valueOf(e.getMessage());
					Log.d(TAG, "Login " + reason);
				}
				// Read once into a local so an unregister between the check and the call cannot
				// lead to calling null.
				IConnectionStatusCallback callback = mCallback;
				if (callback != null) {
					callback.connectionStatusChanged(ok ? CONNECTED : DISCONNECTED, reason);
				}
			}
		});
	}

	public void addRosterItem(final String jid, final String alias, final String group) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// A null group creates the entry with no group array.
					XmppManager.getInstance().getConnection().getRoster()
							.createEntry(jid, alias, group == null ? null : new String[] { group });
				} catch (Exception e) {
					Log.d(TAG, "addRosterItem " + e.getMessage());
				}
			}
		});
	}

	public void removeRosterItem(final String jid) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Roster roster = XmppManager.getInstance().getConnection().getRoster();
					RosterEntry entry = roster.getEntry(jid);
					// An unknown jid is ignored.
					if (entry != null) {
						roster.removeEntry(entry);
					}
				} catch (Exception e) {
					Log.d(TAG, "removeRosterItem " + e.getMessage());
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Logs out before stopping the executor; tasks already queued still run after shutdown.
		mProtocol.logout();
		mExecutor.shutdown();
		super.onDestroy();
	}
}
