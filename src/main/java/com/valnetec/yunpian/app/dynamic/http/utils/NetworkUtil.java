/*
 * Reports the type of the active network through ConnectivityManager.
 */
package com.valnetec.yunpian.app.dynamic.http.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	/** 当前网络类型（ConnectivityManager.TYPE_*），无网络为 -1 */
	public static int getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// A missing service and no active network both give -1, so callers test one value.
		return info == null ? -1 : info.getType();
	}
}
