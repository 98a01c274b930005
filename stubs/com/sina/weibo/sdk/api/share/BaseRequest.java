/*
 * Stand-in for the old Weibo share SDK (com.sina.weibo.sdk), written from the app's callers: base
 * of the requests sent to the Weibo client; the transaction names one request.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
	public String transaction;
}
