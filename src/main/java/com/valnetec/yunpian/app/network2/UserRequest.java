/*
 * Sends a list of string maps under mobile_array to the user controller and posts the outcome as a
 * GetRegisteredUsersEvent on the default EventBus. When offline, or when the request fails, it
 * first shows a long toast, so the user sees the problem while subscribers get
 * NERWORK_NOT_AVAILABLE or REQUEST_FAILED.
 */
package com.valnetec.yunpian.app.network2;

import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network.ResponseCode;
import com.valnetec.yunpian.app.network.entity.RegisteredUserObject;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class UserRequest {

    //获取注册用户信息
    public static void getRegisteredUsers(int userId, List<Map<String, String>> registeredUserList) {
        final GetRegisteredUsersEvent event = new GetRegisteredUsersEvent();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event);
        } else {
            RequestCallBack<ResponseBean.GetRegisteredUsersResult> cb = new RequestCallBack<ResponseBean.GetRegisteredUsersResult>() {
                @Override
                public void onSuccess(Call<ResponseBean.GetRegisteredUsersResult> call, Response<ResponseBean.GetRegisteredUsersResult> response) {
                    // On success the result code is copied as is and registeredUserEntities takes
                    // registered_users directly. On the offline and failure paths that field stays
                    // null, so subscribers must check resultCode before reading the list.
                    event.resultCode = response.body().result_code;
                    event.registeredUserEntities = response.body().registered_users;
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onFail(Call<ResponseBean.GetRegisteredUsersResult> call, Throwable t) {
                    CommonUtil.showToast(R.string.network_error, Toast.LENGTH_LONG);
                    event.resultCode = ResponseCode.REQUEST_FAILED;
                    EventBus.getDefault().post(event);
                }
            };

            RequestInterface.UserInterface userInterface = RequestBuilder.getInstance().build(RequestInterface.UserInterface.class);
            HashMap<String, Object> paraMap = new HashMap<String, Object>();
            paraMap.put("mobile_array", registeredUserList);
            Call<ResponseBean.GetRegisteredUsersResult> call = userInterface.getRegisteredUsers(RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(cb);
        }
    }

    /**
     * Adds the user list to the shared result-code event, so one posted object carries both.
     */
    public static class GetRegisteredUsersEvent extends ResponseBean.BaseResultEvent {
        public List<RegisteredUserObject> registeredUserEntities;
    }
}
