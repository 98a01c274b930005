/*
 * Sends an introduced card-exchange request for the signed-in user and reports the outcome as an
 * ExCardRsltEvent on the default EventBus. The constructor records whether the user is the aimed
 * party, and exchangeCard uses that flag to order the card ids. Each outcome posts the event once:
 * a network-unavailable code before any request, the server's result code on success, or
 * REQUEST_FAILED on failure. A zero result also starts a background sync.
 */
package com.valnetec.yunpian.app.activity.cardexchange;

import android.util.Log;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.network.RequestBuilder;
import com.valnetec.yunpian.app.network.RequestCallBack;
import com.valnetec.yunpian.app.network.RequestInterface;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network.ResponseCode;
import com.valnetec.yunpian.app.sync.RemoteSyncService;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class IntroExchange {
    private String TAG = IntroExchange.class.getName();

    private IntroElement mElement;
    /**
     * True when the signed-in user's id equals the element's aimed user id; fixed at construction,
     * so a later change of user is not reflected.
     */
    private boolean mIsAim;

    public IntroExchange(IntroElement element) {
        mElement = element;

        int selfUserId = YunPianApplication.getApplication().getUser_2().getUserId();

        if (selfUserId == mElement.getAimedUserId()) {
            mIsAim = true;
        } else {
            mIsAim = false;
        }
    }

    public void exchangeCard() {
        // One event instance is shared by every branch below, including the asynchronous
        // callbacks, which set resultCode before posting it.
        final ResponseBean.ExCardRsltEvent event = new ResponseBean.ExCardRsltEvent();

        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event);
            return;
        }

        RequestCallBack<ResponseBean.ExchangeInfo> callback = new RequestCallBack<>(new Callback<ResponseBean.ExchangeInfo>() {
            @Override
            public void success(ResponseBean.ExchangeInfo exchangeInfo, Response response) {
                // Any non-zero result_code from the server reaches subscribers unchanged; only
                // zero counts as success.
                if (exchangeInfo.result_code != 0) {
                    event.resultCode = exchangeInfo.result_code;
                    EventBus.getDefault().post(event);
                } else {
                    event.resultCode = 0;
                    EventBus.getDefault().post(event);

                    // 交换成功后，在新线程中同步名片信息
                    Thread thrd = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            RemoteSyncService.startActionSync(YunPianApplication.getApplication().getBaseContext());
                        }
                    });
                    thrd.start();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                event.resultCode = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event);

                Log.e(TAG, "get_qr_scan_result retrofitError:" + retrofitError);
                CommonUtil.showToast(R.string.intro_exchange_network_error, Toast.LENGTH_LONG);
            }
        });

        String originalCardId, aimedCardId;

        // The aimed user sends from their own side, so the ids swap: with original card A and
        // aimed card B, the aimed user sends from_card_id=B, to_card_id=A, anyone else from A to
        // B.
        if (mIsAim) {
            originalCardId = mElement.getAimedCardId();
            aimedCardId = mElement.getOriginalCardId();
        } else {
            aimedCardId = mElement.getAimedCardId();
            originalCardId = mElement.getOriginalCardId();
        }

        Map<String, String> params = new LinkedHashMap<>();
        params.put("from_card_id", originalCardId);
        params.put("agency_card_id", mElement.getAgencyCardId());
        params.put("to_card_id", aimedCardId);

        RequestInterface.ExchangeInterface exchangeInterface = RequestBuilder.build(RequestInterface.ExchangeInterface.class);
        exchangeInterface.introduce_exchange(params, callback);
    }
}
