package com.valnetec.yunpian.app.util;

import android.util.Log;

/**
 * Log wrapper: the tag is the calling class's simple name.
 */
public class LogUtil {

	public static void d(String msg) {
		Log.d(tag(), String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(tag(), String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(tag(), String.valueOf(msg));
	}

	private static String tag() {
		String name = new Throwable().getStackTrace()[2].getClassName();
		return name.substring(name.lastIndexOf('.') + 1);
	}
}
