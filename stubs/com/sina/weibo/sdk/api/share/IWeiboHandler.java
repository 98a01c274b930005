/*
 * Stand-in for the old Weibo share SDK (com.sina.weibo.sdk), written from the app's callers:
 * receives the Weibo client's answers.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse response);
	}
}
