/*
 * Helpers for the dynamic-feed HTTP layer: Gson parsing into BaseBean subclasses, URL encoding and
 * decoding in UTF-8, and posting a new dynamic with extra info. The parse and coding helpers never
 * throw: parsing yields null on empty or bad JSON, and the coders yield "" on empty input and
 * return the input unchanged on failure. requestReleaseDynamicContent sends the request through
 * the service provider and reports the outcome to the user with a toast through ToastUtil, marking
 * DynamicFragment for reload whenever a response bean arrives.
 */
package com.valnetec.yunpian.app.dynamic.http.utils;

import android.content.Context;
import android.text.TextUtils;

import com.valnetec.yunpian.app.dynamic.DynamicFragment;
import com.valnetec.yunpian.app.dynamic.http.bean.BaseBean;
import com.valnetec.yunpian.app.dynamic.http.log.LongLog;
import com.valnetec.yunpian.app.dynamic.http.bean.ReleaseDynamicStatusBean;
import com.valnetec.yunpian.app.dynamic.http.providers.ProviderFactory;
import com.valnetec.yunpian.app.dynamic.http.web.ErrorEnum;
import com.valnetec.yunpian.app.dynamic.http.web.OnReceiveListener;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class UniversalUtils {

    /*****解析Json字符串****
     * extraInfo JSON串
     * classEd      封装
     * return BaseBean
     */
    public static BaseBean parseString(String extraInfo, Class<? extends BaseBean> classEd ) {
        BaseBean baseBean = null;
        if(!TextUtils.isEmpty(extraInfo)) {
            try {
                Gson gson = new Gson();
                // Malformed JSON or a type mismatch is caught and yields null, the same result as
                // empty input.
                baseBean = gson.fromJson(extraInfo, classEd);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return baseBean;
    }

    /***UTF-8解码***/
    public static String decodeByUTF8(String content) {
        String uncoder = "";
        if(!TextUtils.isEmpty(content)) {
            try {
                // E.g. "a%20b" decodes to "a b"; a malformed escape such as "%zz" throws and falls
                // back to the original string.
                uncoder = URLDecoder.decode(content,"UTF-8");
            }catch (Exception e) {
                uncoder = content;
                e.printStackTrace();
            }
        }
        return uncoder;
    }

    public static String encodeByUTF8(String content) {
        String coder = "";
        if(!TextUtils.isEmpty(content)) {
            try {
                // URLEncoder uses form encoding, so a space becomes "+" rather than "%20"; e.g. "a
                // b" gives "a+b".
                coder = URLEncoder.encode(content,"UTF-8");
            }catch (Exception e) {
                coder = content;
                e.printStackTrace();
            }
        }
        return coder;
    }

    public static void requestReleaseDynamicContent(String extraInfo, final String contentStr, final Context context, final int type, String tag) {
        ProviderFactory.getYunMoFangServiceProvider().requestReleaseDynamicHasExtra(context, contentStr, "", 0, "", 1, 2, 0, 0, 0, type, extraInfo,
                new OnReceiveListener<ReleaseDynamicStatusBean>() {

                    @Override
                    public void onSucceed(ReleaseDynamicStatusBean arg) {
                        if(arg != null) {
                            // Flags 1, 4, 5 and 6 map to fixed messages; any other flag goes into
                            // the failure text, e.g. flag 3 shows "分享失败Flag=3".
                            if(arg.flag == 1) {
                                ToastUtil.showToast(context, "分享成功");
                            }else if(arg.flag == 4) {
                                ToastUtil.showToast(context, "魔豆不足");
                            }else if(arg.flag == 5) {
                                ToastUtil.showToast(context, "内容不能包含敏感信息");
                            }else if(arg.flag == 6) {
                                ToastUtil.showToast(context, "该用户已被锁定");
                            }else {
                                ToastUtil.showToast(context, "分享失败Flag=" + arg.flag);
                            }
                            // Reload is requested for any non-null response, including failure
                            // flags, but not for a null response or an error.
                            DynamicFragment.setNeedReloadData();
                        }else {
                            ToastUtil.showToast(context, "分享失败");
                        }

                    }

                    @Override
                    public void onError(ErrorEnum errorEnum) {
                        // Errors show the enum's message to the user and also write it to the log.
                        ToastUtil.showToast(context, errorEnum.message);
                        LongLog.v("onError", errorEnum.message);
                    }
                });
    }
}
