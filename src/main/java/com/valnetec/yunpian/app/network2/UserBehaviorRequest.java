/*
 * Sends usage statistics and operation events through RequestInterface.UserBehaviorInterface. Each
 * method first checks connectivity and, when offline, reports NERWORK_NOT_AVAILABLE at once
 * without building a request. Otherwise it fills a parameter map, wraps it with
 * RequestBuilder.buildBody and enqueues the call. The success callback forwards the body's
 * result_code and the failure callback forwards REQUEST_FAILED. startupCount reports through a
 * BaseResultEvent on the default EventBus, while the other two report to a listener supplied by
 * the caller.
 */
package com.valnetec.yunpian.app.network2;

import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network.ResponseCode;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class UserBehaviorRequest {
    public static void startupCount(int userId, String version, String device, List<Map<String, Map>> params) {
        // The event is created before the connectivity check so the offline path and both
        // callbacks post the same object, untagged, on the default bus; each call gets a fresh
        // event, so concurrent calls never share one.
        final ResponseBean.BaseResultEvent event = new ResponseBean.BaseResultEvent();
        if (!CommonUtil.isNetworkAvailable()) {
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event);
        } else {
            RequestCallBack<ResponseBean.BaseResult> cb = new RequestCallBack<ResponseBean.BaseResult>() {
                @Override
                public void onSuccess(Call<ResponseBean.BaseResult> call, Response<ResponseBean.BaseResult> response) {
                    // The server's result_code is copied into the event unchanged, so subscribers
                    // must compare it against ResponseCode values themselves.
                    LogUtil.i("resultCode : " + response.body().result_code);
                    event.resultCode = response.body().result_code;
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onFail(Call<ResponseBean.BaseResult> call, Throwable t) {
                    event.resultCode = ResponseCode.REQUEST_FAILED;
                    EventBus.getDefault().post(event);
                }
            };

            // build returns the Retrofit-made implementation; nothing is sent until enqueue, which
            // runs the call asynchronously and reports to cb afterwards.
            RequestInterface.UserBehaviorInterface userBehaviorInterface = RequestBuilder.getInstance().build(RequestInterface.UserBehaviorInterface.class);
            // The body carries only version, device and params, with params sent as the given list
            // of maps under a single key.
            HashMap<String, Object> paraMap = new HashMap<String, Object>();
            paraMap.put("version", version);
            paraMap.put("device", device);
            paraMap.put("params", params);
            Call<ResponseBean.BaseResult> call = userBehaviorInterface.startupCount(RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(cb);
        }
    }

    /**
     * Follows the same flow as startupCount but calls the detail-stats endpoint and reports to
     * listener instead of the bus. listener must not be null, since the offline path and both
     * callbacks call it. When offline it is called synchronously before this method returns.
     */
    public static void uploadUserBehavoirCount(int userId, String version, String device, List<Map<String, Map>> params, final OnUploadBehaviorListener listener) {
        if (!CommonUtil.isNetworkAvailable()) {
            listener.onUploadFinish(ResponseCode.NERWORK_NOT_AVAILABLE);
        } else {
            RequestCallBack<ResponseBean.BaseResult> cb = new RequestCallBack<ResponseBean.BaseResult>() {
                @Override
                public void onSuccess(Call<ResponseBean.BaseResult> call, Response<ResponseBean.BaseResult> response) {
                    LogUtil.i("resultCode : " + response.body().result_code);
                    listener.onUploadFinish(response.body().result_code);
                }

                @Override
                public void onFail(Call<ResponseBean.BaseResult> call, Throwable t) {
                    listener.onUploadFinish(ResponseCode.REQUEST_FAILED);
                }
            };

            RequestInterface.UserBehaviorInterface userBehaviorInterface = RequestBuilder.getInstance().build(RequestInterface.UserBehaviorInterface.class);
            HashMap<String, Object> paraMap = new HashMap<String, Object>();
            paraMap.put("version", version);
            paraMap.put("device", device);
            paraMap.put("params", params);
            Call<ResponseBean.BaseResult> call = userBehaviorInterface.userBehavoirCount(RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(cb);
        }
    }

    /**
     * Sends one integer under the type key. The result reaches listener as in
     * uploadUserBehavoirCount: synchronously when offline, and from the callback otherwise.
     */
    public static void reportOperEvent(int type, final OnReportOperTypeListener listener) {
        if (!CommonUtil.isNetworkAvailable()) {
            listener.onReportOperTypeFinish(ResponseCode.NERWORK_NOT_AVAILABLE);
        } else {
            RequestCallBack<ResponseBean.BaseResult> cb = new RequestCallBack<ResponseBean.BaseResult>() {
                @Override
                public void onSuccess(Call<ResponseBean.BaseResult> call, Response<ResponseBean.BaseResult> response) {
                    LogUtil.i("resultCode : " + response.body().result_code);
                    listener.onReportOperTypeFinish(response.body().result_code);
                }

                @Override
                public void onFail(Call<ResponseBean.BaseResult> call, Throwable t) {
                    listener.onReportOperTypeFinish(ResponseCode.REQUEST_FAILED);
                }
            };

            RequestInterface.UserBehaviorInterface userBehaviorInterface = RequestBuilder.getInstance().build(RequestInterface.UserBehaviorInterface.class);
            HashMap<String, Object> paraMap = new HashMap<String, Object>();
            paraMap.put("type", type);
            Call<ResponseBean.BaseResult> call = userBehaviorInterface.reportOperEvent(RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(cb);
        }
    }

    /**
     * Receives the server's result_code, NERWORK_NOT_AVAILABLE or REQUEST_FAILED once the upload
     * attempt ends.
     */
    public interface OnUploadBehaviorListener {
        void onUploadFinish(int resultCode);
    }

    public interface OnReportOperTypeListener {
        void onReportOperTypeFinish(int resultCode);
    }
}
