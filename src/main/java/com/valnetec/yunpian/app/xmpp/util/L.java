/*
 * Thin wrappers over android.util.Log; the Class overloads use the simple class name as the tag,
 * so L.i(Foo.class, m) logs under "Foo".
 */
package com.valnetec.yunpian.app.xmpp.util;

import android.util.Log;

/**
 * 日志：标签为字符串或调用方的类
 */
public class L {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void i(Class<?> cls, String msg) {
		Log.i(cls.getSimpleName(), msg);
	}

	public static void e(Class<?> cls, String msg) {
		Log.e(cls.getSimpleName(), msg);
	}
}
