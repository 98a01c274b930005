/*
 * Sends the platform exchange calls (asking for an exchange, fetching one, replying to one and the
 * intro enhance call) through the Retrofit ExchangeInterface. It reports each outcome as an event
 * on the default EventBus instead of returning it. Every method follows the same order: check
 * connectivity and post a NERWORK_NOT_AVAILABLE event at once if offline; otherwise build an
 * asynchronous callback that sets REQUEST_FAILED or the server's result_code on one event object
 * and posts it, then build the interface and start the call. askPlatformExchange and introEnhance
 * post under the caller's tag, so only subscribers registered for that tag receive them, while the
 * other two post untagged. Callers therefore subscribe before calling and read the result later.
 */
package com.valnetec.yunpian.app.network;

import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.entity.PlatformExchangeEntity;
import com.valnetec.yunpian.app.network.entity.PlatformExchangeObject;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ExchangeRequest {
    /**
     * Event carrying the converted exchange list; the list stays null unless the server reports
     * result_code 0 with a non-null item list.
     */
    public static class GetplatformExchangeEvent extends ResponseBean.BaseResultEvent {
        public List<PlatformExchangeEntity> exchangeEntities;
    }

    /**
     * Posts a BaseResultEvent under the given tag. Offline and transport failures also show a long
     * toast before posting, while a server answer posts its result_code with no toast, so
     * subscribers must check resultCode themselves.
     */
    public static void askPlatformExchange(int targetUserId, final String tag) {
        // Final so the anonymous callback can fill and post this same instance; at most one of the
        // offline branch, failure or success posts it.
        final ResponseBean.BaseResultEvent event = new ResponseBean.BaseResultEvent();

        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available,
                    Toast.LENGTH_LONG);
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event,tag);
            return;
        }

        Callback<ResponseBean.BaseResult> cb = new Callback<ResponseBean.BaseResult>() {

            @Override
            public void failure(RetrofitError error) {
                event.resultCode = ResponseCode.REQUEST_FAILED;
                CommonUtil.showToast(R.string.network_error,
                        Toast.LENGTH_LONG);
                EventBus.getDefault().post(event,tag);
            }

            @Override
            public void success(ResponseBean.BaseResult baseResult, Response response) {
                event.resultCode = baseResult.result_code;
                EventBus.getDefault().post(event,tag);
            }

        };

        // If building the interface or starting the call throws, the exception is only printed and
        // no event is posted, so a subscriber waiting on the tag gets no reply.
        try {
            RequestInterface.ExchangeInterface exchangeRequest = RequestBuilder
                    .build(RequestInterface.ExchangeInterface.class);
            exchangeRequest.askPlatformExchange(targetUserId,cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one exchange by id and posts an untagged GetplatformExchangeEvent; unlike the other
     * methods here it shows no toast when offline or when the request fails.
     */
    public static void getPlatformExchange(int exchangeId) {
        final GetplatformExchangeEvent event = new GetplatformExchangeEvent();

        if (!CommonUtil.isNetworkAvailable()) {
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event);
            return;
        }

        Callback<ResponseBean.GetPlatformExchangeResult> cb = new Callback<ResponseBean.GetPlatformExchangeResult>() {

            @Override
            public void failure(RetrofitError error) {
                event.resultCode=ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event);
            }

            @Override
            public void success(ResponseBean.GetPlatformExchangeResult platformExchangeResult, Response response) {
                event.resultCode = platformExchangeResult.result_code;
                // Only a zero result_code with items is converted. For example, code 0 with three
                // items yields a list of three entities, while code 0 with a null list, or any
                // other code, leaves exchangeEntities null but still posts the code.
                if (platformExchangeResult.result_code == 0 && platformExchangeResult.exchange_items != null) {
                    List<PlatformExchangeEntity> exchangeEntities = new ArrayList<PlatformExchangeEntity>();
                    for (PlatformExchangeObject exchangeObject : platformExchangeResult.exchange_items) {
                        PlatformExchangeEntity exchangeEntity = new PlatformExchangeEntity(exchangeObject);
                        exchangeEntities.add(exchangeEntity);
                    }
                    event.exchangeEntities = exchangeEntities;
                }
                EventBus.getDefault().post(event);
            }
        };

        try {
            RequestInterface.ExchangeInterface exchangeRequest = RequestBuilder
                    .build(RequestInterface.ExchangeInterface.class);
            exchangeRequest.getPlatformExchange(exchangeId, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts an untagged PlatExchRsltEvent. On success operRslt echoes the caller's result argument
     * so a subscriber can tell which reply the server code belongs to; the offline and failure
     * paths leave operRslt unset.
     */
    public static void replyPlatformExchange(int exchangeId, final int result) {
        final ResponseBean.PlatExchRsltEvent event = new  ResponseBean.PlatExchRsltEvent();

        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available,
                    Toast.LENGTH_LONG);
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event);
            return;
        }

        Callback<ResponseBean.BaseResult> cb = new Callback<ResponseBean.BaseResult>() {

            @Override
            public void failure(RetrofitError error) {
                event.resultCode = ResponseCode.REQUEST_FAILED;
                CommonUtil.showToast(R.string.network_error,
                        Toast.LENGTH_LONG);
                EventBus.getDefault().post(event);
            }

            @Override
            public void success(ResponseBean.BaseResult baseResult, Response response) {
                event.resultCode = baseResult.result_code;
                // Taken from the method argument rather than from the response.
                event.operRslt=result;
                EventBus.getDefault().post(event);
            }
        };

        try {
            RequestInterface.ExchangeInterface exchangeRequest = RequestBuilder
                    .build(RequestInterface.ExchangeInterface.class);
            exchangeRequest.replyPlatformExchange( exchangeId, result,cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as askPlatformExchange, posted under the caller's tag; the four integers go to the
     * server unchanged in the order given.
     */
    public static void introEnhance(int first_uid,
            int sec_uid, int role, int oper, final String tag) {
        final ResponseBean.BaseResultEvent event = new ResponseBean.BaseResultEvent();

        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available,
                    Toast.LENGTH_LONG);
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event,tag);
            return;
        }

        Callback<ResponseBean.BaseResult> cb = new Callback<ResponseBean.BaseResult>() {

            @Override
            public void failure(RetrofitError error) {
                event.resultCode = ResponseCode.REQUEST_FAILED;
                CommonUtil.showToast(R.string.network_error,
                        Toast.LENGTH_LONG);
                EventBus.getDefault().post(event,tag);
            }

            @Override
            public void success(ResponseBean.BaseResult baseResult, Response response) {
                event.resultCode = baseResult.result_code;
                EventBus.getDefault().post(event,tag);
            }

        };

        try {
            RequestInterface.ExchangeInterface exchangeRequest = RequestBuilder
                    .build(RequestInterface.ExchangeInterface.class);
            exchangeRequest.introEnhance(first_uid, sec_uid, role, oper, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
