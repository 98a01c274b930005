/*
 * Sends user behavior statistics and operation reports to the server through
 * UserBehaviorInterface. Each method checks the network first, then builds the interface with
 * RequestBuilder and starts an asynchronous call. startupCount reports by posting a
 * BaseResultEvent on the default EventBus, while the other two call their listener. In every case
 * the result is NERWORK_NOT_AVAILABLE without network, REQUEST_FAILED on failure, or the server's
 * result_code on success.
 */
package com.valnetec.yunpian.app.network;

import com.valnetec.yunpian.app.network.RequestInterface.UserBehaviorInterface;
import com.valnetec.yunpian.app.network.ResponseBean.BaseResult;
import com.valnetec.yunpian.app.network.ResponseBean.BaseResultEvent;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;

import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 用户行为的网络接口前端
 */
public class UserBehaviorRequest {

	public static interface OnUploadBehaviorListener {
		public void onUploadFinish(int resultCode);
	}
	
	public static interface OnReportOperTypeListener {
		public void onReportOperTypeFinish(int resultCode);
	}
	/**
	 * 用户启动
	 * 
	 * @param user_id
	 * @param user_behavior_info
	 */
	public static void startupCount(int user_id, String app_version, String device_id, List<Map<String, Map>> user_behavior_info) {

		// One event object is created per call and filled by whichever path finishes; it is final
		// so the anonymous callback can set its resultCode.
		final BaseResultEvent event = new BaseResultEvent();
		if (!CommonUtil.isNetworkAvailable()) {
			event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
			EventBus.getDefault().post(event);
			return;
		}

		Callback<BaseResult> cb = new Callback<BaseResult>() {

			@Override
			public void success(BaseResult baseResult, Response arg1) {
				LogUtil.i("resultCode : " + baseResult.result_code);
				event.resultCode = baseResult.result_code;
				EventBus.getDefault().post(event);
			}

			@Override
			public void failure(RetrofitError arg0) {
				event.resultCode = ResponseCode.REQUEST_FAILED;
				EventBus.getDefault().post(event);
			}

		};

		// An exception thrown while building or starting the call is only printed, so no event is
		// posted for that call.
		try {
			UserBehaviorInterface userBehaviorInterface = RequestBuilder.build(UserBehaviorInterface.class);
			userBehaviorInterface.startupCount(user_id, app_version, device_id, user_behavior_info, cb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户行为统计
	 * 
	 * @param user_id
	 * @param user_behavior_info
	 */
	public static void uploadUserBehavoirCount(int user_id, String app_version, String device_id, List<Map<String, Map>> user_behavior_info,
			final OnUploadBehaviorListener listener) {
		// Without network the listener is called right away, on the caller's thread, before this
		// method returns.
		if (!CommonUtil.isNetworkAvailable()) {
			listener.onUploadFinish(ResponseCode.NERWORK_NOT_AVAILABLE);
			return;
		}

		Callback<BaseResult> cb = new Callback<BaseResult>() {

			@Override
			public void success(BaseResult baseResult, Response arg1) {
				LogUtil.i("resultCode : " + baseResult.result_code);
				listener.onUploadFinish(baseResult.result_code);
			}

			@Override
			public void failure(RetrofitError arg0) {
				listener.onUploadFinish(ResponseCode.REQUEST_FAILED);
			}

		};

		// If building or starting the call throws, the exception is only printed and
		// onUploadFinish is never called.
		try {
			UserBehaviorInterface userBehaviorInterface = RequestBuilder.build(UserBehaviorInterface.class);
			userBehaviorInterface.userBehavoirCount(user_id, app_version, device_id, user_behavior_info, cb);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 上报用户的操作
	 * @param id 操作类型
	 * @param listener
	 */
	public static void reportOperEvent(int id,final OnReportOperTypeListener listener){
		if (!CommonUtil.isNetworkAvailable()) {
			listener.onReportOperTypeFinish(ResponseCode.NERWORK_NOT_AVAILABLE);
			return;
		}

		// Only the operation type id is sent; unlike the other two methods, no user id, version or
		// device id goes with it.
		Callback<BaseResult> cb = new Callback<BaseResult>() {

			@Override
			public void success(BaseResult baseResult, Response arg1) {
				LogUtil.i("resultCode : " + baseResult.result_code);
				listener.onReportOperTypeFinish(baseResult.result_code);
			}

			@Override
			public void failure(RetrofitError arg0) {
				listener.onReportOperTypeFinish(ResponseCode.REQUEST_FAILED);
			}

		};

		// A synchronous exception here is printed only, leaving the listener uncalled.
		try {
			UserBehaviorInterface userBehaviorInterface = RequestBuilder.build(UserBehaviorInterface.class);
			userBehaviorInterface.reportOperEvent(id, cb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
