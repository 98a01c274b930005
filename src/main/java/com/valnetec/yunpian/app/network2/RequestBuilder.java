/*
 * Builds Retrofit 2 services and request bodies. build returns a service on the current API url
 * and rebuilds Retrofit when that url changes. buildBody and buildMultiBody merge commonParams
 * into a caller's fields. commonParams picks which credentials to send from the account's state.
 */
package com.valnetec.yunpian.app.network2;

import android.os.Handler;
import android.os.Looper;

import com.valnetec.yunpian.app.DeviceId;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.account.Account;
import com.valnetec.yunpian.app.util.ConfigUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 2 twin of network/RequestBuilder: services on ConfigUtil.getApiUrl(), and the device,
 * version, time stamp and account fields merged into every request body.
 */
public class RequestBuilder {
	private static RequestBuilder mInstance;
	private Retrofit mRetrofit;

	public static synchronized RequestBuilder getInstance() {
		if (mInstance == null) {
			mInstance = new RequestBuilder();
		}
		return mInstance;
	}

	public synchronized <T> T build(Class<T> service) {
		String url = ConfigUtil.getApiUrl();
		// Rebuilds only when the configured url differs from the cached instance's base url.
		// Switching servers gets new services, and repeated calls otherwise reuse one Retrofit.
		if (mRetrofit == null || !mRetrofit.baseUrl().toString().equals(url)) {
			// Callbacks run on the main thread, as Retrofit does on a device.
			mRetrofit = new Retrofit.Builder().baseUrl(url).callbackExecutor(new Executor() {
				@Override
				public void execute(Runnable command) {
					// Each callback is posted to the main looper, so onResponse and onFailure may
					// touch views directly.
					new Handler(Looper.getMainLooper()).post(command);
				}
			}).addConverterFactory(GsonConverterFactory.create()).build();
		}
		return mRetrofit.create(service);
	}

	public HashMap<String, Object> buildBody(HashMap<String, Object> hashMap) {
		// the call's own fields (a scanned user's eid) win over the session's
		HashMap<String, Object> body = new HashMap<String, Object>(commonParams());
		if (hashMap != null) {
			body.putAll(hashMap);
		}
		return body;
	}

	/**
	 * Fills in missing common fields as text/plain parts and returns the caller's own map,
	 * changed. Keys the caller already set are kept. A null map throws NullPointerException.
	 */
	public HashMap<String, RequestBody> buildMultiBody(HashMap<String, RequestBody> hashMap) {
		for (Map.Entry<String, String> entry : commonParams().entrySet()) {
			if (!hashMap.containsKey(entry.getKey())) {
				hashMap.put(entry.getKey(), RequestBody.create(MediaType.parse("text/plain"), entry.getValue()));
			}
		}
		return hashMap;
	}

	/**
	 * Fields that are always sent are device id, app version and a fresh millisecond timestamp. If
	 * logged in without a token, it adds username plus password, or verify_code when there is no
	 * password. If logged in with a token, it adds eid and token. A logged-out account sends no
	 * credential fields.
	 */
	private static Map<String, String> commonParams() {
		YunPianApplication app = YunPianApplication.getApplication();
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("device_id", DeviceId.id(app));
		params.put("app_version", app.getVersionMame());
		params.put("timestamp", Long.toString(System.currentTimeMillis()));
		Account account = app.getAccount();
		if (account.isLoggedIn()) {
			String token = account.getToken();
			if (token == null) {
				params.put("username", account.getName());
				String password = account.getUserSig();
				if (password != null) {
					params.put("password", password);
				} else if (account.getVerifyCode() != null) {
					params.put("verify_code", account.getVerifyCode());
				}
			} else {
				params.put("eid", account.getExternalUserId());
				params.put("token", token);
			}
		}
		return params;
	}
}
