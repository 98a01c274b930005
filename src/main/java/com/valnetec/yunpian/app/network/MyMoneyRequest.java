/*
 * Fetches the user's point balance and point records through the MyMoneyInterface and delivers
 * them as untagged events on the default EventBus. Each method posts NERWORK_NOT_AVAILABLE with a
 * long toast at once when offline. Otherwise its asynchronous callback either sets REQUEST_FAILED
 * with a toast, or copies the server's result_code and, only when that code is 0, the payload,
 * before posting the same event object.
 */
package com.valnetec.yunpian.app.network;

import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.entity.MyMoneyEntity;
import com.valnetec.yunpian.app.network.entity.MyRecordsObject;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyMoneyRequest {

    public static class GetPointsCountEvent extends ResponseBean.BaseResultEvent {
        /**
         * Stays at the int default 0 unless the server returns result_code 0, so a 0 here means
         * nothing without checking resultCode.
         */
        public int pointNum;
    }

    public static class GetPointsRecordEvent extends ResponseBean.BaseResultEvent {
        /**
         * Null unless the server returns result_code 0 with a non-null record list; an empty
         * server list gives an empty list rather than null.
         */
        public List<MyMoneyEntity> myPointsRecord;
    }

    public static void getPointsCount(int userId) {
        final GetPointsCountEvent event = new GetPointsCountEvent();

        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event);
            return;
        }

        Callback<ResponseBean.GetPointsCountResult> cb = new Callback<ResponseBean.GetPointsCountResult>() {

            @Override
            public void failure(RetrofitError error) {
                event.resultCode = ResponseCode.REQUEST_FAILED;
                CommonUtil.showToast(R.string.network_error, Toast.LENGTH_LONG);
                EventBus.getDefault().post(event);
            }

            @Override
            public void success(ResponseBean.GetPointsCountResult pointsCountResult, Response response) {
                event.resultCode = pointsCountResult.result_code;
                if (pointsCountResult.result_code == 0) {
                    event.pointNum = pointsCountResult.num;
                }
                EventBus.getDefault().post(event);
            }
        };

        // If building the interface or starting the call throws, the exception is printed and no
        // event is posted.
        try {
            RequestInterface.MyMoneyInterface myMoneyRequest = RequestBuilder.build(RequestInterface.MyMoneyInterface.class);
            myMoneyRequest.getPointsCount(userId, cb);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The id is passed to the server unchanged alongside userId.
     */
    public static void getPointsRecord(int userId, int id) {
        final GetPointsRecordEvent event = new GetPointsRecordEvent();

        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event);
            return;
        }

        Callback<ResponseBean.GetPointsRecordResult> cb = new Callback<ResponseBean.GetPointsRecordResult>() {

            @Override
            public void failure(RetrofitError error) {
                event.resultCode = ResponseCode.REQUEST_FAILED;
                CommonUtil.showToast(R.string.network_error, Toast.LENGTH_LONG);
                EventBus.getDefault().post(event);
            }

            @Override
            public void success(ResponseBean.GetPointsRecordResult pointsRecordResult, Response response) {
                event.resultCode = pointsRecordResult.result_code;
                // Each record is copied field by field. For example, a response with code 0 and
                // two records posts a list of two MyMoneyEntity objects in server order, while a
                // non-zero code posts the code with myPointsRecord left null.
                if (pointsRecordResult.result_code == 0 && pointsRecordResult.my_bean_records != null) {
                    List<MyMoneyEntity> myMoneyEntities = new ArrayList<MyMoneyEntity>();
                    for (MyRecordsObject myRecordsObject : pointsRecordResult.my_bean_records) {
                        MyMoneyEntity myMoneyEntity = new MyMoneyEntity(myRecordsObject._id, myRecordsObject.type,
                                myRecordsObject.value, myRecordsObject.desp, myRecordsObject.create_time);
                        myMoneyEntities.add(myMoneyEntity);
                    }
                    event.myPointsRecord = myMoneyEntities;
                }
                EventBus.getDefault().post(event);
            }
        };

        try {
            RequestInterface.MyMoneyInterface myMoneyRequest = RequestBuilder.build(RequestInterface.MyMoneyInterface.class);
            myMoneyRequest.getPointsRecord(userId, id, cb);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
