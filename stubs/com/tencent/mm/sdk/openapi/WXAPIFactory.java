/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi): makes the API handle, which finds
 * no WeChat client on the device, so registering and sending do nothing and report false.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public void unregisterApp() {
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
