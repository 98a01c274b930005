/*
 * Stand-in for the old Weibo share SDK (com.sina.weibo.sdk), written from the app's callers: the
 * Weibo client's answer to a share request (codes in WBConstants.ErrorCode).
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}
