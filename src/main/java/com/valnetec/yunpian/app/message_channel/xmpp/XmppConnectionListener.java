/*
 * Maps Smack connection callbacks onto the shared XmppManager state and push status. On most
 * socket errors it starts a background re-login through XmppReconnectAlarm, while a stream
 * conflict marks the current user as conflicted instead.
 */
package com.valnetec.yunpian.app.message_channel.xmpp;

import android.util.Log;

import com.valnetec.yunpian.app.YunPianApplication;

import org.jivesoftware.smack.ConnectionListener;

public class XmppConnectionListener implements ConnectionListener {
	private String TAG = XmppConnectionListener.class.getName();
	private XmppManager mManager;

	public XmppConnectionListener(XmppManager manager) {
		mManager = manager;
	}

	@Override
	public void connectionClosed() {
		Log.d(TAG, "connectionClosed");
		mManager.setXmppState(XmppState.CLOSED);
		mManager.sendJpushStatus(1);
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		// Errors without a message are ignored and leave the state untouched.
		if (e != null && e.getMessage() != null) {
			Log.d(TAG, "connectionClosedOnError e:" + e.getMessage());
			// A failure while establishing the connection is treated as an ongoing reconnect
			// rather than an error.
			if (e.getMessage().contains("establishing connection with server")) {
				mManager.setXmppState(XmppState.RECONNECTING);
			} else {
				mManager.setXmppState(XmppState.ERROR);
				// Only the exact stream conflict text takes the conflict branch; any other message
				// resets the state to CLOSED and logs in again off the callback thread.
				boolean error = e.getMessage().equals("stream:error (conflict)");
				if (!error) {
					mManager.setXmppState(XmppState.CLOSED);
					Thread reconnectThread = new Thread(new Runnable() {
						@Override
						public void run() {
							XmppReconnectAlarm reconnectAlarm = new XmppReconnectAlarm(mManager);
							reconnectAlarm.login();
						}
					});
					reconnectThread.start();
				} else {
					mManager.setXmppState(XmppState.CONFLICT);
					YunPianApplication.getApplication().getUser_2().conflictUser(null);
				}
			}
		}
	}

	@Override
	public void reconnectingIn(int seconds) {
		Log.d(TAG, "reconnectingIn");
		mManager.setXmppState(XmppState.RECONNECTING);
	}

	@Override
	public void reconnectionSuccessful() {
		Log.d(TAG, "reconnectionSuccessful");
		mManager.setXmppState(XmppState.CONNECTED);
		mManager.sendJpushStatus(1);
	}

	@Override
	public void reconnectionFailed(Exception e) {
		Log.d(TAG, "reconnectionFailed");
		mManager.setXmppState(XmppState.CONNECTION_FAIL);
		mManager.sendJpushStatus(1);
	}
}
