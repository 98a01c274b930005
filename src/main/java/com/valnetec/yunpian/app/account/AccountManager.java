/*
 * Ends a session and validates the token with the server. logout guards against re-entry with a
 * static flag, then unregisters the JPush id, asks the service provider to log out, logs out of
 * ImManager, clears the Account, and restarts at SplashActivity with a reason. checkLogin calls
 * check_token synchronously, and checkLoginAsync runs it on a pool thread. checkToken maps result
 * codes 40001–40003 to a flag on Account followed by logout.
 */
package com.valnetec.yunpian.app.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valnetec.yunpian.app.SplashActivity;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.dynamic.http.providers.ProviderFactory;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.RequestBuilder;
import com.valnetec.yunpian.app.network2.RequestInterface;
import com.valnetec.yunpian.app.tim.ImManager;
import com.valnetec.yunpian.app.util.JPushUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.ThreadPoolUtil;

import retrofit2.Call;
import retrofit2.Response;

public class AccountManager {

    public static final String TOKEN_INVALID = "token_invalid";
    public static final String DOUBLE_LOGIN = "double_login";
    public static final String ACCOUNT_EXCEPTION = "account_exception";

    public static final String ARG_LOGOUT_REASON = "logout_reason";
    /**
     * The test-and-set happens inside the synchronized block, so when two threads call logout
     * together only one proceeds. volatile makes the later unsynchronized reset visible to other
     * threads.
     */
    private static volatile  boolean isLogouting = false;

    public static void logout(Account account, String logoutReason) {
        //避免重复logout
        synchronized (AccountManager.class) {
            if(isLogouting){
                return;
            }
            isLogouting = true;
        }
        Context _mContext = YunPianApplication.getApplication().getBaseContext();
        //unregister JPush ID
        JPushUtil jPushUtil = JPushUtil.getInstance();
        jPushUtil.unregJPushClientId(account.getUserId(),JPushUtil.getRegJpushId(),2);
        LogUtil.d("call requestLogout");
        ProviderFactory.getYunMoFangServiceProvider().requestLogout(_mContext);
        ImManager.logout();
        account.clearInfo();
        // The flag is reset before redirecting, so a logout requested after this point runs in
        // full again.
        isLogouting = false;
        redirectToSplash(_mContext, account, logoutReason);
    }


    public static void checkLoginAsync() {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                checkLogin();
            }
        });
    }

    /**
     * Returns true unless checkToken says otherwise. Any exception, including a null body that
     * fails at the result_code read, leaves isLogin true, so a failed check never logs the user
     * out.
     */
    public static boolean checkLogin() {
        boolean isLogin = true;
        try {
            RequestInterface.AuthInterface authInterface = RequestBuilder.getInstance().build(RequestInterface.AuthInterface.class);
            Call<ResponseBean.BaseResult> call = authInterface.check_token(RequestBuilder.getInstance().buildBody(null));
            // execute blocks the calling thread until the response arrives; checkLoginAsync runs
            // this method on a pool thread.
            Response<ResponseBean.BaseResult> response = call.execute();

            ResponseBean.BaseResult result = response.body();
            LogUtil.i("resultCode : " + result.result_code);
            isLogin = checkToken(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLogin;
    }

    /**
     * A null result gives false without logging out. Code 40002 marks a double login, codes 40001
     * and 40003 mark an account exception, and each of these then logs out and returns false. Any
     * other code returns true. For example, 40003 leads to setAccountException(true), then logout
     * with ACCOUNT_EXCEPTION, then false.
     */
    public static boolean checkToken(ResponseBean.BaseResult baseResult) {
        boolean res = false;
        if (baseResult != null) {
            int resultCode = baseResult.result_code;
            Account account = YunPianApplication.getApplication().getAccount();
            switch (resultCode) {
                case 40002:
                    account.setDoubleLogin(true);
                    LogUtil.d("logout because setDoubleLogin");
                    logout(account, DOUBLE_LOGIN);
                    break;
                case 40001:
                case 40003:
                    account.setAccountException(true);
                    LogUtil.d("logout because ACCOUNT_EXCEPTION");
                    logout(account, ACCOUNT_EXCEPTION);
                    break;
                default:
                    res = true;
            }
        }
        return res;
    }

    /**
     * NEW_TASK is required to start an activity from a non-activity context. Combined with
     * CLEAR_TASK, it removes the existing task, so Back cannot return to screens from the ended
     * session. The reason extra is added only when non-empty.
     */
    private static void redirectToSplash(Context context, Account account, String reason) {
        Intent intent = new Intent(context, SplashActivity.class);
        if (!TextUtils.isEmpty(reason)) {
            intent.putExtra(ARG_LOGOUT_REASON, reason);
        }
        // account here has already been through clearInfo in logout, so this reads the name field
        // after that reset.
        intent.putExtra("mobile", account.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

}
