package com.valnetec.yunpian.app.tim.presentation.business;

import android.content.Context;
import android.util.Log;

import com.tencent.TIMManager;

/**
 * IM SDK start-up, done once before the first login.
 */
public class InitBusiness {

    private InitBusiness() {
    }

    public static void start(Context context, int logLevel) {
        Log.d("InitBusiness", "init im sdk, log level " + logLevel);
        TIMManager.getInstance().init(context);
    }
}
