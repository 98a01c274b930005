/*
 * Registers the app with WeChat through the WeChat SDK each time this receiver gets a broadcast.
 */
package com.valnetec.yunpian.app.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 将该app注册到微信
        final IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);
        // Registration runs on every broadcast received, whatever the intent's action.
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

}
