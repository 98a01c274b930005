/*
 * Requests a new server session, and its result value is the session id string itself.
 */
package com.valnetec.yunpian.app.dynamic.http.web;

import android.content.Context;

public class YunMoFangSessionApi {

	/** 初始化服务端会话，获取sessionId */
	public static void initSession(final Context context,
			OnReceiveListener<String> listener) {
		TaskParams<String> result = new TaskParams<String>();
		result.context = context;
		result.listener = listener;
		result.encryptMethod = 0;
		new SessionRequester().execute(null, result);
	}

	private static class SessionRequester extends YunMoFangRequestTask {

		@Override
		protected <T> void onSessionSucceed(String session, TaskParams<T> result) {
			// Marks success and stores the session string as t through an unchecked cast.
			result.error = ErrorEnum.SUCCEED;
			result.t = (T) session;
		}

	}

}
