/*
 * Registers and unregisters this device's JPush id with the server through the JPushInterface,
 * reporting each outcome as a BaseResultEvent on the default EventBus. Both methods post
 * NERWORK_NOT_AVAILABLE at once when offline; otherwise the asynchronous callback posts
 * REQUEST_FAILED or the server's result_code. Neither method shows a toast.
 */
package com.valnetec.yunpian.app.network;

import com.valnetec.yunpian.app.util.CommonUtil;

import org.simple.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class JPushRequest {

  /**
   * Posted under eventTag, so only subscribers registered with that tag receive the result.
   */
  public static void regJPushClientId(int userId, final String regJPushId, int deviceType, final String eventTag) {
    final ResponseBean.BaseResultEvent event = new ResponseBean.BaseResultEvent();
    if (!CommonUtil.isNetworkAvailable()) {
      event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
      EventBus.getDefault().post(event,eventTag);
      return;
    }

    Callback<ResponseBean.BaseResult> cb = new Callback<ResponseBean.BaseResult>() {

      @Override
      public void failure(RetrofitError error) {
        event.resultCode = ResponseCode.REQUEST_FAILED;
        EventBus.getDefault().post(event,eventTag);
      }

      @Override
      public void success(ResponseBean.BaseResult baseResult, Response response) {
        event.resultCode = baseResult.result_code;
        EventBus.getDefault().post(event,eventTag);
      }

    };

    // Any exception while building the interface or starting the call is printed only, and no
    // event is posted.
    try {
      RequestInterface.JPushInterface jpushInterface = RequestBuilder.build(RequestInterface.JPushInterface.class);
      jpushInterface.regJPushClientId(userId, regJPushId, deviceType, cb);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Posted with the default tag, so subscribers listening on a registration tag do not receive it.
   */
  public static void unregJPushClientId(int userId, String regJPushId, int deviceType) {
    final ResponseBean.BaseResultEvent event = new ResponseBean.BaseResultEvent();
    if (!CommonUtil.isNetworkAvailable()) {
      event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
      EventBus.getDefault().post(event);
      return;
    }

    Callback<ResponseBean.BaseResult> cb = new Callback<ResponseBean.BaseResult>() {

      @Override
      public void failure(RetrofitError error) {
        event.resultCode = ResponseCode.REQUEST_FAILED;
        EventBus.getDefault().post(event);
      }

      @Override
      public void success(ResponseBean.BaseResult baseResult, Response response) {
        event.resultCode = baseResult.result_code;
        EventBus.getDefault().post(event);
      }

    };

    try {
      RequestInterface.JPushInterface jpushInterface = RequestBuilder.build(RequestInterface.JPushInterface.class);
      jpushInterface.unregJPushClientId(userId, regJPushId, deviceType, cb);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
