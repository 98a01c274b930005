/*
 * Registers and unregisters this device's push registration id with the server for a user,
 * asynchronously through Retrofit enqueue. Each method reports its outcome as a BaseResultEvent on
 * the EventBus: registration posts it under the caller's tag, and unregistration posts it under
 * the default tag. With no network, a NERWORK_NOT_AVAILABLE event is posted at once. With a
 * logged-out account, the method returns silently and posts no event.
 */
package com.valnetec.yunpian.app.network2;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network.ResponseCode;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.HashMap;

import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class JPushRequest {

    /**
     * The checks run in order, network first and login second, so a logged-out user without
     * network still receives the network-unavailable event. Subscribers must listen with the same
     * eventTag to receive the result.
     */
    public static void regJPushClientId(int userId, String regJPushId, int deviceType, final String eventTag) {
        // Created up front and filled by whichever branch finishes, so at most one event is posted
        // per call.
        final ResponseBean.BaseResultEvent event = new ResponseBean.BaseResultEvent();

        if (!CommonUtil.isNetworkAvailable()) {
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, eventTag);
            return;
        }
        if (!YunPianApplication.getApplication().getAccount().isLoggedIn()) {
            return;
        }
        RequestCallBack<ResponseBean.BaseResult> cb = new RequestCallBack<ResponseBean.BaseResult>() {
            @Override
            public void onSuccess(Call<ResponseBean.BaseResult> call, Response<ResponseBean.BaseResult> response) {
                ResponseBean.BaseResult baseResult = response.body();
                // The server's result_code is forwarded as it is, so a non-zero code still arrives
                // through this success path.
                event.resultCode = baseResult.result_code;
                EventBus.getDefault().post(event, eventTag);
            }

            @Override
            public void onFail(Call<ResponseBean.BaseResult> call, Throwable t) {
                // Transport failures map to REQUEST_FAILED, keeping them apart from the codes the
                // server returns.
                event.resultCode = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, eventTag);
            }
        };
        RequestInterface.JPushInterface jPushInterface = RequestBuilder.getInstance().build(RequestInterface.JPushInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        //{user_id: xx, reg_id: xx, device_type: xx}
        paraMap.put("user_id", userId);
        paraMap.put("reg_id", regJPushId);
        paraMap.put("device_type", deviceType);
        // The body carries user_id, reg_id and device_type. The same three keys are sent for
        // unregistration.
        Call<ResponseBean.BaseResult> call = jPushInterface.regJPushClientId(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }


    /**
     * Follows the same flow as registration, but every post here is untagged, so only subscribers
     * using the default tag receive these events.
     */
    public static void unregJPushClientId(int userId, String regJPushId, int deviceType) {
        final ResponseBean.BaseResultEvent event = new ResponseBean.BaseResultEvent();
        if (!CommonUtil.isNetworkAvailable()) {
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event);
            return;
        }
        if (!YunPianApplication.getApplication().getAccount().isLoggedIn()) {
            return;
        }
        RequestCallBack<ResponseBean.BaseResult> cb = new RequestCallBack<ResponseBean.BaseResult>() {
            @Override
            public void onSuccess(Call<ResponseBean.BaseResult> call, Response<ResponseBean.BaseResult> response) {
                ResponseBean.BaseResult baseResult = response.body();
                event.resultCode = baseResult.result_code;
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFail(Call<ResponseBean.BaseResult> call, Throwable t) {
                event.resultCode = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event);
            }
        };
        RequestInterface.JPushInterface jPushInterface = RequestBuilder.getInstance().build(RequestInterface.JPushInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        //{user_id: xx, reg_id: xx, device_type: xx}
        paraMap.put("user_id", userId);
        paraMap.put("reg_id", regJPushId);
        paraMap.put("device_type", deviceType);
        Call<ResponseBean.BaseResult> call = jPushInterface.unregJPushClientId(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

}
