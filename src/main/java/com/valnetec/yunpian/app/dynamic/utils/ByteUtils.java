/*
 * Small helpers for byte arrays and strings.
 */
package com.valnetec.yunpian.app.dynamic.utils;

public class ByteUtils {
	/** 把 second 接在 first 后面 */
	public static byte[] getMergeBytes(byte[] first, byte[] second) {
		// The result length is the sum of both lengths; null inputs throw.
		byte[] merged = new byte[first.length + second.length];
		System.arraycopy(first, 0, merged, 0, first.length);
		System.arraycopy(second, 0, merged, first.length, second.length);
		return merged;
	}

	/** 非空且全为数字 */
	public static boolean isNumeric(String str) {
		// Needs at least one ASCII digit, so "" and "-1" give false.
		return str != null && str.matches("[0-9]+");
	}
}
