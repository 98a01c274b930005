/*
 * Wraps each activity-related server call in a static method that checks connectivity, builds a
 * request body, enqueues a Retrofit call and reports the outcome by posting an object on the
 * default EventBus under the caller's tag. Every method follows the same shape. With no network it
 * shows a long toast and at once posts a fresh result object whose result_code is
 * NERWORK_NOT_AVAILABLE. Otherwise a success posts the parsed response body as-is, and a transport
 * failure posts the prepared object with REQUEST_FAILED. Callers subscribe to the tag they pass
 * and read result_code to tell these cases apart.
 */
package com.valnetec.yunpian.app.network2;

import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network.ResponseCode;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class DynamicRequest {

    /**
     * Sends the caller's whole params map nested under a single "params" key, so a map {title: x}
     * goes out as {params: {title: x}}; the posted object is a BaseResult on every path.
     */
    public static void publicActivity(Map<String, Object> params, final String tag) {
        // Created before the network check so the offline path and the failure callback share one
        // object; the anonymous callback can capture it only because it is final.
        final ResponseBean.BaseResult event = new ResponseBean.BaseResult();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
        } else {
            RequestCallBack<ResponseBean.BaseResult> cb = new RequestCallBack<ResponseBean.BaseResult>() {

                @Override
                public void onSuccess(Call<ResponseBean.BaseResult> call, Response<ResponseBean.BaseResult> response) {
                    // The server's parsed body is posted directly, not the prepared event, so its
                    // result_code is whatever the server returned.
                    EventBus.getDefault().post(response.body(), tag);
                }

                @Override
                public void onFail(Call<ResponseBean.BaseResult> call, Throwable t) {
                    // Failure reuses the object built at the top, so the offline and failure posts
                    // differ only in result_code.
                    event.result_code = ResponseCode.REQUEST_FAILED;
                    EventBus.getDefault().post(event, tag);
                }
            };

            RequestInterface.DynamicInterface dynamicInterface = RequestBuilder.getInstance().build(RequestInterface.DynamicInterface.class);

            HashMap<String, Object> paraMap = new HashMap<String, Object>();
            paraMap.put("params", params);
            Call<ResponseBean.BaseResult> call = dynamicInterface.public_activity(RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(cb);
        }
    }

    /**
     * Uploads images as one multipart request: the first path in fileList is the main image, every
     * later path is an extra image, and a text part "length" says how many extras follow. fileList
     * must hold at least one path, since index 0 is read without a check.
     */
    public static void updateImg(List<String> fileList, final String tag) {
        final ResponseBean.ActivityUpdateImgsResult event = new ResponseBean.ActivityUpdateImgsResult();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
        } else {
            RequestCallBack<ResponseBean.ActivityUpdateImgsResult> cb = new RequestCallBack<ResponseBean.ActivityUpdateImgsResult>() {

                @Override
                public void onSuccess(Call<ResponseBean.ActivityUpdateImgsResult> call, Response<ResponseBean.ActivityUpdateImgsResult> response) {
                    EventBus.getDefault().post(response.body(), tag);
                }

                @Override
                public void onFail(Call<ResponseBean.ActivityUpdateImgsResult> call, Throwable t) {
                    event.result_code = ResponseCode.REQUEST_FAILED;
                    EventBus.getDefault().post(event, tag);
                }
            };
            int size = fileList.size();

            HashMap<String, RequestBody> partMap = new HashMap<>();
            File file = new File(fileList.get(0));
            RequestBody requestFile =
                    RequestBody.create(MediaType.parse("image/*"), file);
            partMap.put("mainImage\"; filename=\"" + file.getName() + "\"", requestFile);
            // Counts extras only: for three paths the main image is index 0, length is "2", and
            // the loop below adds indexes 1 and 2.
            String fileLen = String.valueOf(size - 1);
            RequestBody len =
                    RequestBody.create(MediaType.parse("text/plain"), fileLen);
            partMap.put("length", len);
            // Each extra shares the extraImage[] name and differs only by file name in its key, so
            // two extras with the same file name map to one key and the later replaces the earlier
            // in partMap, while length still counts both.
            for (int i = 1; i < size; i++) {
                file = new File(fileList.get(i));
                requestFile =
                        RequestBody.create(MediaType.parse("image/*"), file);
                partMap.put("extraImage[]\"; filename=\"" + file.getName() + "\"", requestFile);
            }
            // Uses the upload interface rather than DynamicInterface, and a multipart body built
            // by buildMultiBody in place of the buildBody body the other methods send.
            RequestInterface.UploadInterface uploadInterface = RequestBuilder.getInstance().build(RequestInterface.UploadInterface.class);
            Call<ResponseBean.ActivityUpdateImgsResult> call = uploadInterface.putImages(RequestBuilder.getInstance().buildMultiBody(partMap));
            call.enqueue(cb);
        }
    }

    /**
     * Sends only the activity id, as {activity_id: id}, to the joinActivity endpoint and posts a
     * BaseResult under tag.
     */
    public static void joinActivity(int activityId, final String tag) {
        final ResponseBean.BaseResult event = new ResponseBean.BaseResult();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
        } else {
            RequestCallBack<ResponseBean.BaseResult> cb = new RequestCallBack<ResponseBean.BaseResult>() {

                @Override
                public void onSuccess(Call<ResponseBean.BaseResult> call, Response<ResponseBean.BaseResult> response) {
                    EventBus.getDefault().post(response.body(), tag);
                }

                @Override
                public void onFail(Call<ResponseBean.BaseResult> call, Throwable t) {
                    event.result_code = ResponseCode.REQUEST_FAILED;
                    EventBus.getDefault().post(event, tag);
                }
            };
            RequestInterface.DynamicInterface dynamicInterface = RequestBuilder.getInstance().build(RequestInterface.DynamicInterface.class);

            HashMap<String, Object> paraMap = new HashMap<String, Object>();
            paraMap.put("activity_id", activityId);
            Call<ResponseBean.BaseResult> call = dynamicInterface.joinActivity(RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(cb);
        }
    }

    /**
     * Same request body as joinActivity, {activity_id: id}, but sent to the updateActivityValid
     * endpoint; subscribers tell the two replies apart only by the tag they pass.
     */
    public static void updateActivityValid(int activityId, final String tag) {
        final ResponseBean.BaseResult event = new ResponseBean.BaseResult();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
        } else {
            RequestCallBack<ResponseBean.BaseResult> cb = new RequestCallBack<ResponseBean.BaseResult>() {

                @Override
                public void onSuccess(Call<ResponseBean.BaseResult> call, Response<ResponseBean.BaseResult> response) {
                    EventBus.getDefault().post(response.body(), tag);
                }

                @Override
                public void onFail(Call<ResponseBean.BaseResult> call, Throwable t) {
                    event.result_code = ResponseCode.REQUEST_FAILED;
                    EventBus.getDefault().post(event, tag);
                }
            };

            RequestInterface.DynamicInterface dynamicInterface = RequestBuilder.getInstance().build(RequestInterface.DynamicInterface.class);

            HashMap<String, Object> paraMap = new HashMap<String, Object>();
            paraMap.put("activity_id", activityId);
            Call<ResponseBean.BaseResult> call = dynamicInterface.updateActivityValid(RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(cb);
        }
    }

    /**
     * buildBody is given null instead of a map, as this endpoint takes no parameters of its own.
     * The result type PublishJoinHdResult is shared with getJoinActivity, so distinct tags are
     * what tell subscribers which list arrived.
     */
    public static void getPublishActivity(final String tag) {
        final ResponseBean.PublishJoinHdResult event = new ResponseBean.PublishJoinHdResult();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
        } else {
            RequestCallBack<ResponseBean.PublishJoinHdResult> cb = new RequestCallBack<ResponseBean.PublishJoinHdResult>() {

                @Override
                public void onSuccess(Call<ResponseBean.PublishJoinHdResult> call, Response<ResponseBean.PublishJoinHdResult> response) {
                    EventBus.getDefault().post(response.body(), tag);
                }

                @Override
                public void onFail(Call<ResponseBean.PublishJoinHdResult> call, Throwable t) {
                    event.result_code = ResponseCode.REQUEST_FAILED;
                    EventBus.getDefault().post(event, tag);
                }
            };
            RequestInterface.DynamicInterface dynamicInterface = RequestBuilder.getInstance().build(RequestInterface.DynamicInterface.class);

            Call<ResponseBean.PublishJoinHdResult> call = dynamicInterface.getPublishActivity(RequestBuilder.getInstance().buildBody(null));
            call.enqueue(cb);
        }
    }


    /**
     * Mirrors getPublishActivity against the getJoinActivity endpoint, with the same null body and
     * the same result type.
     */
    public static void getJoinActivity(final String tag) {
        final ResponseBean.PublishJoinHdResult event = new ResponseBean.PublishJoinHdResult();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
        } else {
            RequestCallBack<ResponseBean.PublishJoinHdResult> cb = new RequestCallBack<ResponseBean.PublishJoinHdResult>() {

                @Override
                public void onSuccess(Call<ResponseBean.PublishJoinHdResult> call, Response<ResponseBean.PublishJoinHdResult> response) {
                    EventBus.getDefault().post(response.body(), tag);
                }

                @Override
                public void onFail(Call<ResponseBean.PublishJoinHdResult> call, Throwable t) {
                    event.result_code = ResponseCode.REQUEST_FAILED;
                    EventBus.getDefault().post(event, tag);
                }
            };
            RequestInterface.DynamicInterface dynamicInterface = RequestBuilder.getInstance().build(RequestInterface.DynamicInterface.class);

            Call<ResponseBean.PublishJoinHdResult> call = dynamicInterface.getJoinActivity(RequestBuilder.getInstance().buildBody(null));
            call.enqueue(cb);
        }
    }

    /**
     * Requests registration data for an activity with both values in the body, so activityId 12
     * and page 1 give {activity_id: 12, page: 1}; the reply is posted as a RegistrationResult
     * under tag.
     */
    public static void getRegistrationInfo(int activityId,int page,final String tag) {
        final ResponseBean.RegistrationResult event = new ResponseBean.RegistrationResult();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
        } else {
            RequestCallBack<ResponseBean.RegistrationResult> cb = new RequestCallBack<ResponseBean.RegistrationResult>() {

                @Override
                public void onSuccess(Call<ResponseBean.RegistrationResult> call, Response<ResponseBean.RegistrationResult> response) {
                    EventBus.getDefault().post(response.body(), tag);
                }

                @Override
                public void onFail(Call<ResponseBean.RegistrationResult> call, Throwable t) {
                    event.result_code = ResponseCode.REQUEST_FAILED;
                    EventBus.getDefault().post(event, tag);
                }
            };
            RequestInterface.DynamicInterface dynamicInterface = RequestBuilder.getInstance().build(RequestInterface.DynamicInterface.class);

            HashMap<String, Object> paraMap = new HashMap<String, Object>();
            paraMap.put("activity_id", activityId);
            paraMap.put("page",page);
            Call<ResponseBean.RegistrationResult> call = dynamicInterface.getRegistrationInfo(RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(cb);
        }
    }
}
