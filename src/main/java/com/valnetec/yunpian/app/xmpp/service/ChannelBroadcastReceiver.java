/*
 * Fans two kinds of broadcast out to a static list of handlers: a connectivity change calls each
 * handler's onNetChange, the alarm action calls onAlarmReceive, and any other action reaches none
 * of them.
 */
package com.valnetec.yunpian.app.xmpp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 把网络变化和定时（ALARM_ACTION）广播转给登记的处理者
 */
public class ChannelBroadcastReceiver extends BroadcastReceiver {
	public static final String ALARM_ACTION = "com.valnetec.yunpian.app.CHANNEL_ALARM";
	/**
	 * Static, so every receiver instance and subclass shares the same registered handlers.
	 */
	public static List<EventHandler> mListeners = new ArrayList<EventHandler>();

	public interface EventHandler {
		void onNetChange();

		void onAlarmReceive();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Iterates over a copy so a handler can add or remove itself during its callback without
		// disturbing this loop.
		for (EventHandler handler : new ArrayList<EventHandler>(mListeners)) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				handler.onNetChange();
			} else if (ALARM_ACTION.equals(intent.getAction())) {
				handler.onAlarmReceive();
			}
		}
	}
}
