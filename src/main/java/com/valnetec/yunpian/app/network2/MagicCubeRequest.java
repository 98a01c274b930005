/*
 * Client calls for cube listings, cube search, group details and glance records. Each method
 * except add_glance_record follows one pattern. If the network is down, it shows a toast and posts
 * a typed result carrying NERWORK_NOT_AVAILABLE under the caller's tag. Otherwise it builds a
 * request body from a parameter map and enqueues the Retrofit call, posting the parsed body on
 * success or its own result holding REQUEST_FAILED on failure. add_glance_record skips the network
 * check and ignores the outcome.
 */
package com.valnetec.yunpian.app.network2;

import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network.ResponseCode;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.HashMap;

import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 魔方相关的接口
 *
 */
public class MagicCubeRequest {

    /**
     * Values for the type field of getCubeInfo, as listed in its parameter notes.
     */
    public static final int TYPE_ALL = 0;  //全部
    public static final int TYPE_AD = 1; //广告
    public static final int TYPE_PERSON = 2; //个人
    public static final int TYPE_BUSINESS = 3; //商家


    //默认返回广告个数
    public static final int DEFAULT_NUM = 5;
    //广告和团体返回的最大个数
    public static final int MAX_NUM = 100;

    public static final int DEFAULT_ZERO = 0;


    private static final String TAG = "MagicCubeRequest";

    /**
     * @param type           广告＝1，个人=2，商家=3
     * @param adNum          最多返回广告个数
     * @param userNum        最多返回的用户个数
     * @param groupNum       最多返回的商家个数
     * @param page           分页page   第一页从1开始
     */
    public static void getCubeInfo(int type, int adNum, int userNum, int groupNum, int page, final String tag) {
        // This fallback object is posted only for local failures. On success the server's own body
        // object is posted instead, so subscribers on the tag receive a MagicCubeResult either
        // way.
        final ResponseBean.MagicCubeResult event = new ResponseBean.MagicCubeResult();
        if (!CommonUtil.isNetworkAvailable()) {
            // A long toast is shown in addition to the event, and the method returns before any
            // request is built.
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NERWORK_NOT_AVAILABLE;   //无网络
            EventBus.getDefault().post(event, tag);
            return;
        }
        RequestCallBack<ResponseBean.MagicCubeResult> cb = new RequestCallBack<ResponseBean.MagicCubeResult>() {
            @Override
            public void onSuccess(Call<ResponseBean.MagicCubeResult> call, Response<ResponseBean.MagicCubeResult> response) {
                ResponseBean.MagicCubeResult magicCubeResult = response.body();
                // The body is posted unchanged, so result_code and the payload come straight from
                // the server.
                EventBus.getDefault().post(magicCubeResult, tag);
            }

            @Override
            public void onFail(Call<ResponseBean.MagicCubeResult> call, Throwable t) {
                // Only result_code is set on the fallback; every other field keeps its default.
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };

        RequestInterface.CubeInterface cubeInterface = RequestBuilder.getInstance().build(RequestInterface.CubeInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("type", type);
        // The limits are sent exactly as given. For example, passing DEFAULT_NUM (5) for adNum
        // asks for at most five ads, while MAX_NUM (100) is the stated upper bound for ads and
        // groups. Pages count from 1.
        paraMap.put("ad_limit", adNum);
        paraMap.put("user_limit", userNum);
        paraMap.put("group_limit", groupNum);
        paraMap.put("page", page);
        Call<ResponseBean.MagicCubeResult> call = cubeInterface.getCubeInfo(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }


    /**
     * Follows the same flow as getCubeInfo and sends the type, the search text under the key
     * search, and the page.
     */
    public static void search(int type, String key, int page, final String tag) {
        final ResponseBean.MagicCubeSearchResult event = new ResponseBean.MagicCubeSearchResult();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NERWORK_NOT_AVAILABLE;   //无网络
            EventBus.getDefault().post(event, tag);
            return;
        }

        RequestCallBack<ResponseBean.MagicCubeSearchResult> cb = new RequestCallBack<ResponseBean.MagicCubeSearchResult>() {
            @Override
            public void onSuccess(Call<ResponseBean.MagicCubeSearchResult> call, Response<ResponseBean.MagicCubeSearchResult> response) {
                ResponseBean.MagicCubeSearchResult magicCubeSearchResult = response.body();
                EventBus.getDefault().post(magicCubeSearchResult, tag);
            }

            @Override
            public void onFail(Call<ResponseBean.MagicCubeSearchResult> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };
        RequestInterface.CubeInterface cubeInterface = RequestBuilder.getInstance().build(RequestInterface.CubeInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("type", type);
        paraMap.put("search", key);
        paraMap.put("page", page);
        Call<ResponseBean.MagicCubeSearchResult> call = cubeInterface.search(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }


    //魔方组详情
    public static void getGroupDetail(int type, String groupId, int page, final String tag) {
        // Same pattern, returning McGroupDetailResult. Its type values follow the mapping noted
        // beside the type parameter, not the TYPE_ constants above.
        final ResponseBean.McGroupDetailResult event = new ResponseBean.McGroupDetailResult();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NERWORK_NOT_AVAILABLE;   //无网络
            EventBus.getDefault().post(event, tag);
            return;
        }
        RequestCallBack<ResponseBean.McGroupDetailResult> cb = new RequestCallBack<ResponseBean.McGroupDetailResult>() {
            @Override
            public void onSuccess(Call<ResponseBean.McGroupDetailResult> call, Response<ResponseBean.McGroupDetailResult> response) {
                ResponseBean.McGroupDetailResult mcGroupDetailResult = response.body();
                EventBus.getDefault().post(mcGroupDetailResult, tag);
            }

            @Override
            public void onFail(Call<ResponseBean.McGroupDetailResult> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };
        RequestInterface.CubeInterface cubeInterface = RequestBuilder.getInstance().build(RequestInterface.CubeInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("type", type);  // 1:商家 2:集团(兴趣组)
        paraMap.put("group_id", groupId);
        paraMap.put("page", page);
        Call<ResponseBean.McGroupDetailResult> call = cubeInterface.getGroupDetail(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    //Glance == 瞄一眼
    //添加瞄一眼信息
    public static void add_glance_record(int uid, int glance_uid) {
        // Both callbacks are empty. The record is sent without a network check, and neither
        // success nor failure is reported to anyone.
        RequestCallBack<ResponseBean.BaseResult> cb = new RequestCallBack<ResponseBean.BaseResult>() {
            @Override
            public void onSuccess(Call<ResponseBean.BaseResult> call, Response<ResponseBean.BaseResult> response) {
            }

            @Override
            public void onFail(Call<ResponseBean.BaseResult> call, Throwable t) {
            }
        };
        RequestInterface.GlanceInterface glanceInterface = RequestBuilder.getInstance().build(RequestInterface.GlanceInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        paraMap.put("uid", uid);
        paraMap.put("glance_uid", glance_uid);
        Call<ResponseBean.BaseResult> call = glanceInterface.add_glance_record(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    //获取瞄一眼信息列表
    //page == 1 last_time // 取最小的last_time
    //page EQ 2,3,4,5... last_time// 保存page == 1 时时间，   获取大于等于该时间的数据
    public static void get_glance_info(long last_time, int page, final String tag) {
        // According to the notes above, paging is anchored to one time: page 1 sends the smallest
        // last_time, and later pages resend the time saved at page 1 so that every page shares the
        // same starting point.
        final ResponseBean.GlanceListResult event = new ResponseBean.GlanceListResult();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.result_code = ResponseCode.NERWORK_NOT_AVAILABLE;   //无网络
            EventBus.getDefault().post(event, tag);
            return;
        }
        RequestCallBack<ResponseBean.GlanceListResult> cb = new RequestCallBack<ResponseBean.GlanceListResult>() {
            @Override
            public void onSuccess(Call<ResponseBean.GlanceListResult> call, Response<ResponseBean.GlanceListResult> response) {
                ResponseBean.GlanceListResult glanceListResult = response.body();
                EventBus.getDefault().post(glanceListResult, tag);
            }

            @Override
            public void onFail(Call<ResponseBean.GlanceListResult> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };
        RequestInterface.GlanceInterface glanceInterface = RequestBuilder.getInstance().build(RequestInterface.GlanceInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        // The time is sent as a string, so a last_time of 1500 goes out as "1500" rather than as a
        // number.
        paraMap.put("min_last_time", "" + last_time);
        paraMap.put("page", page);
        Call<ResponseBean.GlanceListResult> call = glanceInterface.get_glance_info(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    //获取瞄一眼未读信息
    //last_time 上次获取未读信息的时间
    public static void get_glance_unread_info(long max_last_time, final String tag) {
        // Same pattern as the other fetches, except that the offline toast here is short.
        final ResponseBean.GlanceMeUnreadInfoResult event = new ResponseBean.GlanceMeUnreadInfoResult();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_SHORT);
            event.result_code = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event, tag);
            return;
        }
        RequestCallBack<ResponseBean.GlanceMeUnreadInfoResult> cb = new RequestCallBack<ResponseBean.GlanceMeUnreadInfoResult>() {
            @Override
            public void onSuccess(Call<ResponseBean.GlanceMeUnreadInfoResult> call, Response<ResponseBean.GlanceMeUnreadInfoResult> response) {
                ResponseBean.GlanceMeUnreadInfoResult unreadInfoResult = response.body();
                EventBus.getDefault().post(unreadInfoResult, tag);
            }

            @Override
            public void onFail(Call<ResponseBean.GlanceMeUnreadInfoResult> call, Throwable t) {
                event.result_code = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event, tag);
            }
        };
        RequestInterface.GlanceInterface glanceInterface = RequestBuilder.getInstance().build(RequestInterface.GlanceInterface.class);
        HashMap<String, Object> paraMap = new HashMap<>();
        // max_last_time is sent under the key last_time, also converted to a string.
        paraMap.put("last_time", "" + max_last_time);
        Call<ResponseBean.GlanceMeUnreadInfoResult> call = glanceInterface.get_glance_unread_info(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

}
