/*
 * Requests another user's information and reports the outcome by posting a GetUserInfoEvent on the
 * default EventBus. Without network, and on request failure, a toast is shown and the event
 * carries NERWORK_NOT_AVAILABLE or REQUEST_FAILED. On success the server's result_code is copied,
 * and the card, card id, relation and exchange status are filled in only when that code is 0.
 */
package com.valnetec.yunpian.app.network;

import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.network.RequestInterface.UserInterface;
import com.valnetec.yunpian.app.network.ResponseBean.BaseResultEvent;
import com.valnetec.yunpian.app.network.ResponseBean.GetUserInfoResult;
import com.valnetec.yunpian.app.util.CommonUtil;

import org.simple.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 关于用户的所有接口模块
 */
public class UserRequest {

	/**
	 * Apart from resultCode, the fields stay at their defaults (null, false, 0) unless the server
	 * returned code 0.
	 */
	public static class GetUserInfoEvent extends BaseResultEvent {
		public Card card;
		public String cardId;
		public boolean exchangeStatus;
		public int relation;
	}

	/**
	 * 获取用户信息
	 * 
	 * @param targetUserId
	 */
	public static void getUserInfo(int targetUserId) {
		final GetUserInfoEvent event = new GetUserInfoEvent();

		if (!CommonUtil.isNetworkAvailable()) {
			CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
			event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
			EventBus.getDefault().post(event);
			return;
		}

		Callback<GetUserInfoResult> cb = new Callback<GetUserInfoResult>() {

			@Override
			public void failure(RetrofitError arg0) {
				event.resultCode = ResponseCode.REQUEST_FAILED;
				CommonUtil.showToast(R.string.network_error, Toast.LENGTH_LONG);
				EventBus.getDefault().post(event);
			}

			@Override
			public void success(GetUserInfoResult getUserInfoResult, Response arg1) {

				// A nonzero server code is passed on unchanged, and the event is posted with only
				// that code set.
				event.resultCode = getUserInfoResult.result_code;

				if (event.resultCode == 0) {

					event.cardId = getUserInfoResult.card_id;
					event.relation = getUserInfoResult.relation;

					// The card in the response is wrapped in the database Card type before it is
					// attached to the event.
					Card card = new Card(getUserInfoResult.card);

					event.card = card;
					
					event.exchangeStatus = getUserInfoResult.exchange_status;

				}

				EventBus.getDefault().post(event);

			}
		};

		// If building or starting the call throws, the exception is only printed and no event is
		// posted, so subscribers hear nothing.
		try {
			UserInterface userInterface = RequestBuilder.build(UserInterface.class);
			userInterface.getUserInfo(targetUserId, cb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
