/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi): base of the requests sent with
 * IWXAPI.sendReq; the transaction names one request.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
