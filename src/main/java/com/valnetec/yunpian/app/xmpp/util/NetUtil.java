/*
 * Reports 0 when there is no connected active network, otherwise the active network's type plus
 * one.
 */
package com.valnetec.yunpian.app.xmpp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态：0 无网络，否则为 ConnectivityManager 的网络类型 + 1
 */
public class NetUtil {

	public static int getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Adding one keeps network type 0 apart from the no-network result 0.
		return info != null && info.isConnected() ? info.getType() + 1 : 0;
	}
}
