package com.valnetec.yunpian.app.network;

import com.valnetec.yunpian.app.account.AccountManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Retrofit 1 callback that passes replies through the token check before the wrapped callback;
 * a reply that logged the account out is not handed on.
 */
public class RequestCallBack<T> implements Callback<T> {
	private final Callback<T> mCallback;

	public RequestCallBack(Callback<T> callback) {
		mCallback = callback;
	}

	@Override
	public void success(T t, Response response) {
		if (!(t instanceof ResponseBean.BaseResult) || AccountManager.checkToken((ResponseBean.BaseResult) t)) {
			mCallback.success(t, response);
		}
	}

	@Override
	public void failure(RetrofitError error) {
		mCallback.failure(error);
	}
}
