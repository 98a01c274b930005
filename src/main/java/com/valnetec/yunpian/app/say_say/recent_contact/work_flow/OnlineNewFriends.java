/*
 * Fetches the logged-in user's pending online card exchanges, adds each one as a new friend, and
 * sends the user's reply to a single exchange. Both calls are asynchronous Retrofit calls. The
 * user id is read once, at construction, so an instance keeps the id of whoever was logged in when
 * it was created. A static flag shared by all instances allows only one fetch in flight, and the
 * callbacks clear it on success or failure.
 */
package com.valnetec.yunpian.app.say_say.recent_contact.work_flow;

import android.util.Log;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.network.RequestBuilder;
import com.valnetec.yunpian.app.network.RequestInterface;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.say_say.details_page.new_friend.NewFriendManager;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OnlineNewFriends {
	private int mUserId;
	private String TAG = OnlineNewFriends.class.getName(); 
	/**
	 * Because this is static, the guard spans every instance. It is cleared only in the callbacks
	 * below, so a call made while a fetch is pending returns without doing anything.
	 */
	static private boolean mDoing = false;
	public interface IOnlineExchange {
		public void onlineExchangeRslt(ArrayList<ResponseBean.OnlineExchangeItem> miltiExchangeItem);
	};

	public OnlineNewFriends() {
		mUserId = YunPianApplication.getApplication().getUser_2().getUserId();
	}
	
	public void getOnlineExchange() {
		// only one request at a time
		if (!mDoing) {
			mDoing = true;
			RequestBuilder.build(RequestInterface.CardInterface.class)
			.get_online_exchange(
					mUserId,
					new Callback<ResponseBean.OnlineExchangeResult>() {
						@Override
						public void success(
								ResponseBean.OnlineExchangeResult onlineExchangeResult,
								Response response) {
							// The flag is cleared before the result is checked, so both error and
							// success paths allow the next fetch.
							mDoing = false;
							// A non-zero result code is only logged, and nothing is added.
							if (onlineExchangeResult.result_code != 0) {
								Log.d(TAG, "getOnlineExchange ERROR, result:" + onlineExchangeResult.result_code);
							} else {
								// One manager handles every item of this response.
								NewFriendManager newFriendMgr = new NewFriendManager();
								for (ResponseBean.OnlineExchangeItem item : onlineExchangeResult.exchange_items) {
									newFriendMgr.addOnlineNewFriend(item);
								}
							}
						}

						@Override
						public void failure(RetrofitError error) {
							mDoing = false;
							Log.d(TAG, "getOnlineExchange failure");
						}
					});
		}
		
	}
	
	/**
	 * exRslt is passed to the server unchanged. The outcome is only logged, so the caller gets no
	 * success or failure signal.
	 */
	public void replyOnlineExchange(int exchangeItemId, int exRslt) {
		RequestBuilder.build(RequestInterface.CardInterface.class)
		.reply_online_exchange(
				mUserId,
				exchangeItemId,
				exRslt,
				new Callback<ResponseBean.BaseResult>() {
					@Override
					public void success(
							ResponseBean.BaseResult baseResult,
							Response response) {
						if (baseResult.result_code != 0) {
							Log.d(TAG, "replyOnlineExchange result_code:" + baseResult.result_code);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						Log.d(TAG, "replyOnlineExchange failure: " + error.getMessage());
					}
				});
	}
	

}
