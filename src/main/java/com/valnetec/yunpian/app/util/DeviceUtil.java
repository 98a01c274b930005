/*
 * Reports the build model, device name and OS release, tells whether a SIM is present, and hides
 * or toggles the soft keyboard.
 */
package com.valnetec.yunpian.app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valnetec.yunpian.app.YunPianApplication;

public class DeviceUtil {
	public static String getDeviceModel() {
		return Build.MODEL;
	}
	public static String getDeviceName() {
		return Build.DEVICE;
	}
	public static String getDeviceVersion() {
		return Build.VERSION.RELEASE;
	}
	/**
	 * Every state except SIM_STATE_ABSENT counts as present, including unknown and locked.
	 */
	public static boolean isSimExisted(){
		TelephonyManager tel = (TelephonyManager) YunPianApplication.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		if(tel.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
			return false;
		}
		return true;
	}

	/**
	 * peekDecorView returns null before the window's view exists, and then nothing is hidden.
	 * HIDE_NOT_ALWAYS leaves open a keyboard that was forced open.
	 */
	public static void hideInputMethod(Activity activity){
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = activity.getWindow().peekDecorView();
		if (v != null){
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Toggles rather than shows, so a keyboard that is already showing gets hidden.
	 */
	public static void openInputMethod(Context context){
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
