package com.valnetec.yunpian.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device_id the servers see: a random id made on first use and kept in the app's preferences,
 * so it stays the same for this install.
 */
public class DeviceId {

	private static final String PREF_NAME = "device";
	private static final String KEY_ID = "device_id";
	private static String sId;

	public static synchronized String id(Context context) {
		if (sId == null) {
			SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			sId = prefs.getString(KEY_ID, null);
			if (sId == null) {
				sId = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString(KEY_ID, sId).commit();
			}
		}
		return sId;
	}
}
