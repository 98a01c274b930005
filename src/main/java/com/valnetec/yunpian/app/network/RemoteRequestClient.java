/*
 * Wraps the server's account, card and feedback endpoints as static methods that each build a
 * Retrofit interface through RequestBuilder and turn its reply into a single call on an
 * operation-specific listener. On success most methods pass the server's result_code (or the whole
 * result object) straight through; on failure they substitute a fixed code or null. The auth-style
 * methods report failure as 4, while the card and feedback methods report it as 10.
 * getCardByCardId makes a blocking get_card call on its own thread. login makes a blocking call on
 * the caller's thread.
 */
package com.valnetec.yunpian.app.network;

import android.util.Base64;

import com.valnetec.yunpian.app.account.AccountManager;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.network.entity.CardBundleObject;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RemoteRequestClient {
	private static final String TAG = RemoteRequestClient.class.getSimpleName();

	/**
	 * Encodes the input's bytes, in the platform default charset, as URL-safe Base64 without line
	 * breaks, so the result stays on one line.
	 */
	private String getB64Auth(String input) {
		return Base64.encodeToString(input.getBytes(), Base64.URL_SAFE| Base64.NO_WRAP);
	}

	/**
	 * Shared by preRetrivePwd, preRegister and send_verify_code_new: it receives the server's
	 * result_code and result_msg, or a fixed code with an empty message when no usable reply
	 * arrives.
	 */
	public static interface OnSendVerifyCodeListener {
		void onSendVerifyCodeFinish(int resultCode, String resultMsg);
	}

	/**
	 * A reply with a null body maps to code 2, and any RetrofitError (network or HTTP failure)
	 * maps to code 4; both come with an empty message, so callers can tell the two cases apart
	 * only by the code.
	 */
	public static void preRetrivePwd(String phone, final OnSendVerifyCodeListener listener) {
		final RequestInterface.AuthInterface request = RequestBuilder.build(RequestInterface.AuthInterface.class);
		request.pre_retrieve_password(phone, new Callback<ResponseBean.BaseStringResult>() {
			@Override
			public void success(ResponseBean.BaseStringResult baseStringResult, Response response) {
				if(baseStringResult == null){
					listener.onSendVerifyCodeFinish(2,"");
				}else{
					listener.onSendVerifyCodeFinish(baseStringResult.result_code,baseStringResult.result_msg);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				listener.onSendVerifyCodeFinish(4,"");
			}
		});
	}

	/**
	 * Uses the same reply-to-code mapping as preRetrivePwd (2 for a null body, 4 for a failure),
	 * sent to the pre_register endpoint.
	 */
	public static void preRegister(String phone, final OnSendVerifyCodeListener listener){
		final RequestInterface.AuthInterface request = RequestBuilder.build(RequestInterface.AuthInterface.class);
		request.pre_register(phone, new Callback<ResponseBean.BaseStringResult>() {
			@Override
			public void success(ResponseBean.BaseStringResult baseStringResult, Response response) {
				if(baseStringResult == null){
					listener.onSendVerifyCodeFinish(2,"");
				}else{
					listener.onSendVerifyCodeFinish(baseStringResult.result_code,baseStringResult.result_msg);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				listener.onSendVerifyCodeFinish(4,"");
			}
		});

	}

	/**
	 * Uses the same reply-to-code mapping as preRetrivePwd, but also sends verifyType alongside
	 * the phone.
	 */
	@Deprecated
	public static void send_verify_code_new(String phone, int verifyType, final OnSendVerifyCodeListener listener){
		final RequestInterface.AuthInterface request = RequestBuilder.build(RequestInterface.AuthInterface.class);
		request.send_verify_code_new(phone, verifyType, new Callback<ResponseBean.BaseStringResult>() {
			@Override
			public void success(ResponseBean.BaseStringResult baseStringResult, Response response) {
				if(baseStringResult == null){
					listener.onSendVerifyCodeFinish(2,"");
				}else{
					listener.onSendVerifyCodeFinish(baseStringResult.result_code,baseStringResult.result_msg);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				listener.onSendVerifyCodeFinish(4,"");
			}
		});
	}

	public static interface OnRegistListener {
		void onRegistFinish(ResponseBean.RegistResult result, int userId);
	}

	/**
	 * On success the listener gets the whole RegistResult together with its user_id; on failure it
	 * gets null and 0.
	 */
	public static void regist(String phone, String pwd, String verifyCode, String name, String idImageKey, final OnRegistListener listener){
		Callback<ResponseBean.RegistResult> callback = new Callback<ResponseBean.RegistResult>() {
			@Override
			public void success(ResponseBean.RegistResult registResponse, Response response) {
				listener.onRegistFinish(registResponse, registResponse.user_id);
				
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				listener.onRegistFinish(null, 0);
			}
		};
		RequestInterface.AuthInterface request = RequestBuilder.build(RequestInterface.AuthInterface.class);
		request.register(phone, pwd, verifyCode, name, idImageKey, callback);
	}

	public static interface OnChangePwdWithCodeListener {
		void onChangePwdFinish(ResponseBean.BaseStringResult result);
	}

	/**
	 * The listener receives the raw result object, or null on failure, and must read result_code
	 * itself.
	 */
	public static void changePwdWithVerifyCode(String phone, String pwd, String verifyCode, final OnChangePwdWithCodeListener listener){
		Callback<ResponseBean.BaseStringResult> callback = new Callback<ResponseBean.BaseStringResult>() {
			@Override
			public void success(ResponseBean.BaseStringResult baseResult, Response response) {
				listener.onChangePwdFinish(baseResult);
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				listener.onChangePwdFinish(null);
			}
		};
		RequestInterface.AuthInterface request = RequestBuilder.build(RequestInterface.AuthInterface.class);
		// The endpoint takes the new password first, then the phone, then the code, which differs
		// from this method's own parameter order.
		request.change_passwd_with_verify(pwd, phone, verifyCode, callback);
	}

	public static interface OnChangePwdListener {
		void onChangePwdFinish(int resultCode);
	}

	/**
	 * On success this passes the server's result_code; on failure it passes 4, the same failure
	 * code the verify-code methods use.
	 */
	public static void changePwd(String newPwd, String userId, String oldPwd, final OnChangePwdListener listener){
		Callback<ResponseBean.BaseResult> callback = new Callback<ResponseBean.BaseResult>() {
			@Override
			public void success(ResponseBean.BaseResult baseResult, Response response) {
				listener.onChangePwdFinish(baseResult.result_code);
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				listener.onChangePwdFinish(4);
			}
		};
		RequestInterface.AuthInterface request = RequestBuilder.build(RequestInterface.AuthInterface.class);
		request.change_passwd(newPwd, userId, oldPwd, callback);
	}

	public static interface OnExchangeCardListener {
		void onExchangeCardFinish(int resultCode);
	}

	/**
	 * Failure is reported as 10 here rather than 4, so card listeners must check for a different
	 * transport-failure code than the auth methods use.
	 */
	public static void exchangeCard(String toUserId, String toCardId, String fromUserId, final OnExchangeCardListener listener){
		RequestInterface.CardInterface request = RequestBuilder.build(RequestInterface.CardInterface.class);
		request.exchange_card(toUserId, toCardId, fromUserId, new Callback<ResponseBean.BaseResult>() {
			@Override
			public void success(ResponseBean.BaseResult baseResult, Response response) {
				listener.onExchangeCardFinish(baseResult.result_code);
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				listener.onExchangeCardFinish(10);
			}
		});
	}

	public static interface OnIntroduceCardListener {
		void onIntroduceCardFinish(int resultCode);
	}

	/**
	 * Sends the requesting user and the target card id, and reports through
	 * OnIntroduceCardListener with the same 10-on-failure rule as exchangeCard.
	 */
	public static void requestCard(String userId, String targetCardId, final OnIntroduceCardListener listener){
		RequestInterface.CardInterface request = RequestBuilder.build(RequestInterface.CardInterface.class);
		request.request_card(userId, targetCardId, new Callback<ResponseBean.BaseResult>() {
			@Override
			public void success(ResponseBean.BaseResult baseResult, Response response) {
				listener.onIntroduceCardFinish(baseResult.result_code);
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				listener.onIntroduceCardFinish(10);
			}
		});
	}

	public static interface OnFeedBackListener {
		void onFeedBackFinish(int resultCode);
	}

	/**
	 * Forwards the contact details, the message and three device descriptors to the feedback
	 * endpoint; failure is reported as 10.
	 */
	public static void feedbackProblem(int userId, String contact, String content,
									   String deviceName, String deviceModel, String systemVersion,
									   final OnFeedBackListener listener) {
		Callback<ResponseBean.BaseResult> callback = new Callback<ResponseBean.BaseResult>() {
			@Override
			public void success(ResponseBean.BaseResult baseResult, Response response) {
				listener.onFeedBackFinish(baseResult.result_code);
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				listener.onFeedBackFinish(10);
			}
		};
		RequestInterface.FeedbackInterface feedbackInterface = RequestBuilder.build(RequestInterface.FeedbackInterface.class);
		feedbackInterface.feedback(userId, contact, content, deviceName, deviceModel, systemVersion, callback);
	}

	public interface OnGetCardListener{
		void onGetCardFinish(Card card);
	}

	/**
	 * Without a network the listener is called at once, on the caller's thread, with null;
	 * otherwise the blocking get_card call runs on a new thread.
	 */
	public static void getCardByCardId(final String cardId,final OnGetCardListener listener){
		if(!CommonUtil.isNetworkAvailable()){
			listener.onGetCardFinish(null);
		}else{
			(new Thread(new Runnable() {
				@Override
				public void run() {
					// rt stays null if the request or the conversion throws, so any exception ends
					// in onGetCardFinish(null) instead of propagating out of the thread.
					Card rt = null;
					try{
						ResponseBean.CardsInfo cardsInfos = RequestBuilder.build(RequestInterface.CardInterface.class).get_card(cardId);
						List<CardItem> items = new ArrayList<>();
						// Each CardBundleObject becomes one CardItem, in reply order, and together
						// they form a single Card.
						for(CardBundleObject obj : cardsInfos.allCards){
							items.add(obj.toCardItem());
						}
						rt = new Card(items);
					}catch (Exception e){
						e.printStackTrace();
					}
					// This runs on the worker thread, so a listener that touches views must move
					// to the UI thread itself.
					listener.onGetCardFinish(rt);
				}
			})).start();
		}
	}

	//login
	public static String login(String phone, String pwd){
		// This blocks the calling thread until the reply arrives; because of the short-circuit &&,
		// checkToken runs only when result_code is 0, and the method returns null whatever the
		// outcome.
		RequestInterface.AuthInterface authInterface = RequestBuilder.build(RequestInterface.AuthInterface.class);
		ResponseBean.BaseResult result = authInterface.login(phone, pwd);
		if((result.result_code == 0) &&AccountManager.checkToken(result)){
			;
		}
		return null;
	}
}
