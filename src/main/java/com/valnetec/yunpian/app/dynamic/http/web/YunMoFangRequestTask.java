/*
 * Runs a YunMoFang request off the UI thread and retries when the network is down. doInBackground
 * calls tryPost up to three times. tryPost fetches a session id, then calls the onSessionSucceed
 * and request hooks, which subclasses override. It records any failure as an ErrorEnum on the
 * shared TaskParams, and onPostExecute passes that outcome to the listener.
 */
package com.valnetec.yunpian.app.dynamic.http.web;

import android.content.Context;

import com.valnetec.yunpian.app.dynamic.http.async.PlusAsyncTask;
import com.valnetec.yunpian.app.dynamic.http.providers.ProviderFactory;
import com.valnetec.yunpian.app.dynamic.http.providers.YunMoFangSessionProvider;
import com.valnetec.yunpian.app.dynamic.http.web.exception.NetworkDisconnectedExecption;

import java.util.HashMap;

public abstract class YunMoFangRequestTask extends PlusAsyncTask {
	private final static int MAX_TRYCOUNT = 3;
	@Override
	public Object doInBackground(Object... params) {
		TaskParams<?> taskparams = (TaskParams<?>) params[0];
		// isRetry is cleared before each attempt, so the loop runs again only when that attempt
		// hit a disconnected network, for at most three tries.
		for (int i = 0; i < MAX_TRYCOUNT; i++) {
			taskparams.isRetry = false;
			tryPost(taskparams);
			if(!taskparams.isRetry){
				break;
			}
		}
		return taskparams;
	}

	private <T> void tryPost(TaskParams<T> taskparam) {
		Context context = taskparam.context;
		int action = taskparam.action;
		HashMap<String, Object> nameValueMap = taskparam.nameValueMap;
		OnReceiveListener<T> listener = taskparam.listener;
		try {
			String sessionId = ProviderFactory
					.getYunMoFangSessionProvider()
					.getSessionId(
							context);
			onSessionSucceed(sessionId,taskparam);
			request(context, sessionId, taskparam, nameValueMap, action, listener);
		} catch (NetworkDisconnectedExecption e) {
			taskparam.error = ErrorEnum.NET_DISCONNECT;
			taskparam.isRetry =true;
		} catch (YunMoFangSessionProvider.SessionException e) {
			int errorcode = e.getErrorCode();
			taskparam.error = ErrorEnum.getInstance(errorcode);
		} catch (Exception  e) {
			e.printStackTrace();
			taskparam.error = ErrorEnum.UNKNOWN;
		}
	}
	
	/**
	 * Empty by default; a subclass sends the request here using the session id from tryPost.
	 */
	protected  <T> void request(Context context, String sessionId, TaskParams<T> taskparam,HashMap<String, Object> nameValueMap, int action, OnReceiveListener<T> listener){
		
	}
	
	protected <T> void onSessionSucceed(String seesion,TaskParams<T> result){
		
	}

	@Override
	public void onPostExecute(Object obj, String taskId) {
		TaskParams result = (TaskParams) obj;
		OnReceiveListener listener = result.listener;
		if(listener !=null){
			// Only the SUCCEED error value delivers result.t. Any other value, including one left
			// over after three disconnected attempts, goes to onError.
			if(result.error ==ErrorEnum.SUCCEED){
				listener.onSucceed(result.t);
			}else{
				listener.onError(result.error);
			}
		}
	}
}
