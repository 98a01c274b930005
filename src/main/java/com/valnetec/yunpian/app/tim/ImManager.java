/*
 * Static helpers drive the IM session's lifecycle, sharing state only through event and info
 * singletons. init starts the SDK and the refresh event hub. login starts the XMPP service, then
 * asynchronously fetches a user signature from the app server and hands it to LoginBusiness.
 * logout stops that service and clears cached message, friendship and group data once the SDK
 * confirms. init is expected before login, and onloginSuccess is the follow-up for a completed
 * login.
 */
package com.valnetec.yunpian.app.tim;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.RequestBuilder;
import com.valnetec.yunpian.app.network2.RequestCallBack;
import com.valnetec.yunpian.app.network2.RequestInterface;
import com.valnetec.yunpian.app.tim.model.FriendshipInfo;
import com.valnetec.yunpian.app.tim.model.GroupInfo;
import com.valnetec.yunpian.app.tim.presentation.business.InitBusiness;
import com.valnetec.yunpian.app.tim.presentation.business.LoginBusiness;
import com.valnetec.yunpian.app.tim.presentation.event.FriendshipEvent;
import com.valnetec.yunpian.app.tim.presentation.event.GroupEvent;
import com.valnetec.yunpian.app.tim.presentation.event.MessageEvent;
import com.valnetec.yunpian.app.tim.presentation.event.RefreshEvent;
import com.valnetec.yunpian.app.tim.utils.PushUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.xmpp.service.XXService;
import com.tencent.TIMCallBack;
import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;

import retrofit2.Call;
import retrofit2.Response;

public class ImManager {
    private static final String TAG = ImManager.class.getName();
    private static volatile boolean isLogining = false;
    
    public static void init(Context context) {
        // The log level is passed as the enum's ordinal integer, so it depends on the position of
        // DEBUG within TIMLogLevel.
        InitBusiness.start(context, TIMLogLevel.DEBUG.ordinal());
        // The call is made only to create the singleton, so it exists before any login.
        RefreshEvent.getInstance();
    }
    
    /**
     * Fetches a user signature from the app server, then logs in to IM as the current account's
     * user id. If the signature request fails, callBack.onError is invoked.
     */
    public static void login(final TIMCallBack callBack) {
        // the chat's XMPP session: XXService signs in when created
        YunPianApplication.getApplication().startService(new Intent(YunPianApplication.getApplication(), XXService.class));
    
    
        // The IM login itself only starts inside onSuccess, so callBack is reached asynchronously
        // on either path.
        RequestCallBack<ResponseBean.GetTimSignResult> cb = new RequestCallBack<ResponseBean.GetTimSignResult>() {
            @Override
            public void onSuccess(Call<ResponseBean.GetTimSignResult> call, Response<ResponseBean.GetTimSignResult> response) {
                ResponseBean.GetTimSignResult resultBean = response.body();
                LogUtil.d("resultCode : " + resultBean.result_code);
                // Friendship and group event singletons are initialised before the login call is
                // issued.
                FriendshipEvent.getInstance().init();
                GroupEvent.getInstance().init();
                // The numeric user id is concatenated with an empty string to make the identifier,
                // e.g. 42 becomes "42".
                LoginBusiness.loginIm("" + YunPianApplication.getApplication().getAccount().getUserId(), resultBean.userSig, callBack);
            }
    
            @Override
            public void onFail(Call<ResponseBean.GetTimSignResult> call, Throwable t) {
                LogUtil.d("get tim signature failed: " + t);
                // -1 marks a signature-request failure rather than an SDK code; String.valueOf
                // turns a null message into "null".
                callBack.onError(-1, String.valueOf(t.getMessage()));
            }
        };
        RequestInterface.TimInterface timInterface = RequestBuilder.getInstance().build(RequestInterface.TimInterface.class);
        // The signature request body is built with null parameters.
        Call<ResponseBean.GetTimSignResult> call = timInterface.get_signature(RequestBuilder.getInstance().buildBody(null));
        // enqueue returns immediately, so login returns before either callback runs.
        call.enqueue(cb);

    }

    public static void logout() {
        // The XMPP service is stopped right away, whether or not the IM logout later succeeds.
        YunPianApplication.getApplication().stopService(new Intent(YunPianApplication.getApplication(), XXService.class));
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                LogUtil.d("im logout error code=" + code + " desc" + desc);
            }

            @Override
            public void onSuccess() {
                LogUtil.d("im logout success");
                // Caches are cleared only in onSuccess; after a logout error they still hold the
                // previous account's data.
                MessageEvent.getInstance().clear();
                FriendshipInfo.getInstance().clear();
                GroupInfo.getInstance().clear();
            }
        });
    }
    
    
    /**
     * 默认登陆成功之后执行此初始化逻辑
     */
    public static void onloginSuccess() {
        Log.d(TAG, "im login succeed");
        // Creates the push and message singletons once login has completed.
        PushUtil.getInstance();
        MessageEvent.getInstance();
    }
}
