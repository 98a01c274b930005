/*
 * Stand-in for the old Weibo share SDK (com.sina.weibo.sdk), written from the app's callers: the
 * answer codes of a share request.
 */
package com.sina.weibo.sdk.constant;

public class WBConstants {
	public static class ErrorCode {
		public static final int ERR_OK = 0;
		public static final int ERR_CANCEL = 1;
		public static final int ERR_FAIL = 2;
	}
}
