/*
 * Shortens a URL through the utility controller and posts a ShortUrlEvent on the default EventBus
 * under the caller's tag, so only subscribers registered for that tag receive it. shortUrl is set
 * on every path: to the server's short_url when result_code is 0, and to the original URL
 * otherwise, so callers can fall back to the long link without extra checks.
 */
package com.valnetec.yunpian.app.network2;

import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network.ResponseCode;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.HashMap;

import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class UtilityRequest {

    public static void toShortUrl(final String origUrl, final String tag) {
        final ShortUrlEvent event = new ShortUrlEvent();
        if (!CommonUtil.isNetworkAvailable()) {
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            event.shortUrl = origUrl;
            EventBus.getDefault().post(event, tag);
        } else {
            RequestCallBack<ResponseBean.ShortUrlResult> cb = new RequestCallBack<ResponseBean.ShortUrlResult>() {
                @Override
                public void onSuccess(Call<ResponseBean.ShortUrlResult> call, Response<ResponseBean.ShortUrlResult> response) {
                    String shortUrl = origUrl;
                    // Only result_code 0 takes the server's short_url. Any other code, for example
                    // 5, becomes resultCode 1 and keeps origUrl, so the specific server code is
                    // not passed on.
                    if (response.body().result_code == 0) {
                        event.resultCode = 0;
                        shortUrl = response.body().short_url;
                    } else {
                        event.resultCode = 1;
                    }
                    event.shortUrl = shortUrl;
                    EventBus.getDefault().post(event, tag);
                }

                @Override
                public void onFail(Call<ResponseBean.ShortUrlResult> call, Throwable t) {
                    // Failure and offline use different codes, REQUEST_FAILED and
                    // NERWORK_NOT_AVAILABLE, but both fall back to origUrl.
                    event.resultCode = ResponseCode.REQUEST_FAILED;
                    event.shortUrl = origUrl;
                    EventBus.getDefault().post(event, tag);
                }
            };

            RequestInterface.SpreadInterface spreadInterface = RequestBuilder.getInstance().build(RequestInterface.SpreadInterface.class);
            HashMap<String, Object> paraMap = new HashMap<String, Object>();
            paraMap.put("original_url", origUrl);
            Call<ResponseBean.ShortUrlResult> call = spreadInterface.short_url(RequestBuilder.getInstance().buildBody(paraMap));
            call.enqueue(cb);
        }
    }

    public static class ShortUrlEvent extends ResponseBean.BaseResultEvent {
        public String shortUrl;
    }
}
