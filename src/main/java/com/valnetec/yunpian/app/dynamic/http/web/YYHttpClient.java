/*
 * Builds a new OkHttp client whose connect, read and write timeouts all use the same number of
 * seconds.
 */
package com.valnetec.yunpian.app.dynamic.http.web;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class YYHttpClient {
	/** @param timeout 秒，0 为不限 */
	public static OkHttpClient newInstance(int timeout) {
		return new OkHttpClient.Builder()
				.connectTimeout(timeout, TimeUnit.SECONDS)
				.readTimeout(timeout, TimeUnit.SECONDS)
				.writeTimeout(timeout, TimeUnit.SECONDS)
				.build();
	}
}
