/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), written from the app's callers:
 * the API handle (no WeChat client exists here; see WXAPIFactory).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	void unregisterApp();

	boolean sendReq(BaseReq req);
}
