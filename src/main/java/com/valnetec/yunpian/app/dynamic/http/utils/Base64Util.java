/*
 * Base64-encodes bytes on one line; NO_WRAP adds no line breaks.
 */
package com.valnetec.yunpian.app.dynamic.http.utils;

import android.util.Base64;

public class Base64Util {
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
