/*
 * Static helpers around the IM SDK's manager singleton: loginIm fills a TIMUser with the fixed
 * account type, app id and given user id, then logs in with the signature and callback.
 */
package com.valnetec.yunpian.app.tim.presentation.business;

import android.util.Log;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;

public class LoginBusiness {

    private final static String TAG = "LoginBusiness";

    // IM SDK account type and app id
    private final static int ACCOUNT_TYPE = 0;
    private final static int SDK_APPID = 0;

    private LoginBusiness() {
    }

    /**
     * When userId or userSig is null the method returns without calling callBack.
     */
    public static void loginIm(String userId, String userSig, TIMCallBack callBack) {
        if (userId != null && userSig != null) {
            TIMUser user = new TIMUser();
            user.setAccountType(String.valueOf(ACCOUNT_TYPE));
            user.setAppIdAt3rd(String.valueOf(SDK_APPID));
            user.setIdentifier(userId);
            Log.d(TAG, "loginIm");
            TIMManager.getInstance().login(SDK_APPID, user, userSig, callBack);
        }
    }

    public static void logout(TIMCallBack callBack) {
        TIMManager.getInstance().logout(callBack);
    }
}
