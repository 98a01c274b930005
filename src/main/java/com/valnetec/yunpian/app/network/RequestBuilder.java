/*
 * Builds one shared Retrofit RestAdapter pointed at the configured API URL, whose interceptor adds
 * device, version and timestamp query parameters to every request. For a logged-in account it also
 * adds credentials. build turns service interfaces into proxies of this adapter, so every
 * interface shares the same endpoint and the same interceptor.
 */
package com.valnetec.yunpian.app.network;

import com.valnetec.yunpian.app.DeviceId;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.util.ConfigUtil;

import java.util.Date;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class RequestBuilder {
	/**
	 * This is read once when the class initializes, so a later change to the configured URL does
	 * not reach the adapter.
	 */
	private static final String API_URL = ConfigUtil.getApiUrl();

	// Requests carry password, verify code and token as query parameters, so they are not logged
	private static final RestAdapter mRestAdapter = new RestAdapter.Builder()
			.setLogLevel(RestAdapter.LogLevel.NONE)
			.setEndpoint(API_URL)
			.setRequestInterceptor(new RequestInterceptor() {
				@Override
				public void intercept(RequestFacade request) {
					// intercept runs for every request, so the timestamp and the account state are
					// read at send time, not when the adapter is built.
					request.addQueryParam("device_id", DeviceId.id(YunPianApplication.getApplication()));
					request.addQueryParam("app_version", YunPianApplication.getApplication().getVersionMame());
					request.addQueryParam("timestamp", Long.toString(new Date().getTime()));
					if(YunPianApplication.getApplication().getAccount().isLoggedIn()){
						String token = YunPianApplication.getApplication().getAccount().getToken();
						// With no token, the request sends the username plus the user signature as
						// password or, failing that, the verify code; with a token, it sends the
						// eid and the token instead.
						if(token == null){
							request.addQueryParam("username", YunPianApplication.getApplication().getAccount().getName());
							String password = YunPianApplication.getApplication().getAccount().getUserSig();
							if(password != null){
								request.addQueryParam("password", password);
							}else{
								String code = YunPianApplication.getApplication().getAccount().getVerifyCode();
								if(code != null){
									request.addQueryParam("verify_code", code);
								}
							}
						}else{
							String eid = YunPianApplication.getApplication().getAccount().getExternalUserId();
							request.addQueryParam("eid", eid);
							request.addQueryParam("token", token);
						}
					}
				}
			})
			.build();

	/**
	 * Each call creates a new proxy, but every proxy shares the one adapter, endpoint and
	 * interceptor.
	 */
	public static <T> T build(Class<T> request) {
		return mRestAdapter.create(request);
	}
}
