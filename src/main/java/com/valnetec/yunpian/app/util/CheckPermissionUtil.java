/*
 * Answers whether this app's own package holds the account, internet and phone-call permissions,
 * asking the PackageManager captured at class load for each check.
 */
package com.valnetec.yunpian.app.util;

import android.content.pm.PackageManager;

import com.valnetec.yunpian.app.YunPianApplication;

public class CheckPermissionUtil {
    private static final String packageName = YunPianApplication.getApplication().getPackageName();
    private static PackageManager manager = YunPianApplication.getApplication().getPackageManager();
    private static final int GRANTED = 0;

    public static boolean checkHavingGetAccounts() {
        // Only PERMISSION_GRANTED yields true; any other result, including denied, gives false.
        int result = manager.checkPermission("android.permission.GET_ACCOUNTS", packageName);
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    public static boolean checkHavingInternet() {
        int result = manager.checkPermission("android.permission.INTERNET", packageName);
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    public static boolean checkHavingCallPhone() {
        int result = manager.checkPermission("android.permission.CALL_PHONE", packageName);
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }
}
