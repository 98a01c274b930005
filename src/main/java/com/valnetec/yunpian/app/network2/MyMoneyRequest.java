/*
 * Fetches the user's point total and point history from the server. Each outcome is posted on the
 * EventBus under the default tag, wrapped in event classes declared here that extend
 * BaseResultEvent. When offline, both methods show a toast and post NERWORK_NOT_AVAILABLE.
 * Otherwise they enqueue the Retrofit call. On success they copy result_code, and the payload only
 * when that code is 0. On failure they show a network-error toast and post REQUEST_FAILED.
 */
package com.valnetec.yunpian.app.network2;

import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.entity.MyMoneyEntity;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network.ResponseCode;
import com.valnetec.yunpian.app.network.entity.MyRecordsObject;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class MyMoneyRequest {


    // 获取云币总数
    public static void getPointsCount(int userId) {
        final GetPointsCountEvent event = new GetPointsCountEvent();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event);
            return;
        }
        RequestCallBack<ResponseBean.GetPointsCountResult> cb = new RequestCallBack<ResponseBean.GetPointsCountResult>() {
            @Override
            public void onSuccess(Call<ResponseBean.GetPointsCountResult> call, Response<ResponseBean.GetPointsCountResult> response) {
                ResponseBean.GetPointsCountResult getPointsCountResult = response.body();
                event.resultCode = getPointsCountResult.result_code;
                // pointNum is filled only when result_code is 0; otherwise it stays 0. Subscribers
                // should therefore check resultCode before using it.
                if (getPointsCountResult.result_code == 0) {
                    event.pointNum = getPointsCountResult.num;
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFail(Call<ResponseBean.GetPointsCountResult> call, Throwable t) {
                event.resultCode = ResponseCode.REQUEST_FAILED;
                CommonUtil.showToast(R.string.network_error, Toast.LENGTH_LONG);
                EventBus.getDefault().post(event);
            }
        };
        RequestInterface.MyMoneyInterface myMoneyRequest = RequestBuilder.getInstance().build(RequestInterface.MyMoneyInterface.class);
        // No parameters are sent, because the body is built from a null map.
        Call<ResponseBean.GetPointsCountResult> call = myMoneyRequest.getPointsCount(RequestBuilder.getInstance().buildBody(null));
        call.enqueue(cb);
    }

    /**
     * Event for getPointsCount. It is posted untagged, so subscribers match it by its type.
     */
    public static class GetPointsCountEvent extends ResponseBean.BaseResultEvent {
        /**
         * The point total, left at 0 unless the request succeeded.
         */
        public int pointNum;
    }

    // 获取云币记录
    public static void getPointsRecord(int userId, int id) {
        // Same flow as getPointsCount, except that id is sent as the only parameter and the
        // history records come back converted to MyMoneyEntity.
        final GetPointsRecordEvent event = new GetPointsRecordEvent();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event);
            return;
        }
        RequestCallBack<ResponseBean.GetPointsRecordResult> cb = new RequestCallBack<ResponseBean.GetPointsRecordResult>() {
            @Override
            public void onSuccess(Call<ResponseBean.GetPointsRecordResult> call, Response<ResponseBean.GetPointsRecordResult> response) {
                ResponseBean.GetPointsRecordResult getPointsCountResult = response.body();
                event.resultCode = getPointsCountResult.result_code;
                // The list is built only when result_code is 0 and the record array is not null.
                // For example, an empty array yields an empty list, while a missing array leaves
                // myPointsRecord null.
                if (getPointsCountResult.result_code == 0 && getPointsCountResult.my_bean_records != null) {
                    List<MyMoneyEntity> myMoneyEntities = new ArrayList<>();
                    for (MyRecordsObject object : getPointsCountResult.my_bean_records) {
                        // Each record is copied field by field, passing _id, type, value, desp and
                        // create_time in that constructor order.
                        MyMoneyEntity entity = new MyMoneyEntity(object._id, object.type, object.value, object.desp, object.create_time);
                        myMoneyEntities.add(entity);
                    }
                    event.myPointsRecord = myMoneyEntities;
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFail(Call<ResponseBean.GetPointsRecordResult> call, Throwable t) {
                event.resultCode = ResponseCode.REQUEST_FAILED;
                CommonUtil.showToast(R.string.network_error, Toast.LENGTH_LONG);
                EventBus.getDefault().post(event);
            }
        };
        RequestInterface.MyMoneyInterface myMoneyRequest = RequestBuilder.getInstance().build(RequestInterface.MyMoneyInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("id", id);
        Call<ResponseBean.GetPointsRecordResult> call = myMoneyRequest.getPointsRecord(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    public static class  GetPointsRecordEvent extends ResponseBean.BaseResultEvent {
        /**
         * Null unless the request succeeded and the server returned a record array.
         */
        public List<MyMoneyEntity> myPointsRecord;
    }

}
