package com.valnetec.yunpian.app.network2;

import com.valnetec.yunpian.app.account.AccountManager;
import com.valnetec.yunpian.app.network.ResponseBean;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * onSuccess gets only 2xx replies with a body that passed the token check; transport errors and
 * other replies go to onFail. A reply that logged the account out reaches neither.
 */
public abstract class RequestCallBack<T> implements Callback<T> {

	public abstract void onSuccess(Call<T> call, Response<T> response);

	public void onFail(Call<T> call, Throwable t) {
	}

	@Override
	public void onResponse(Call<T> call, Response<T> response) {
		T body = response.body();
		if (!response.isSuccessful() || body == null) {
			onFail(call, new IOException("HTTP " + response.code()));
		} else if (!(body instanceof ResponseBean.BaseResult) || AccountManager.checkToken((ResponseBean.BaseResult) body)) {
			onSuccess(call, response);
		}
	}

	@Override
	public void onFailure(Call<T> call, Throwable t) {
		onFail(call, t);
	}
}
