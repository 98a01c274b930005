/*
 * Stand-in for the old Weibo share SDK (com.sina.weibo.sdk), written from the app's callers: the
 * share API handle.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {
	boolean registerApp();

	boolean isWeiboAppInstalled();

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

	boolean sendRequest(Activity activity, BaseRequest request);
}
