/*
 * Holds two static integer constants, an app id and an account type, for Tencent IM setup.
 */
package com.valnetec.yunpian.app.tim;

public class Constant {

    public static final int    SDK_APPID = 0;     //腾讯云分配的App
    public static final int    ACCOUNT_TYPE = 0;       //腾讯云分配的账号类型
}
