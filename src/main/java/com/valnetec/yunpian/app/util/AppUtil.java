/*
 * Reads manifest meta-data and activity labels, keeps small flags and per-user numbers in the
 * ObscuredSharedPreferences file named by APP_NAME, and reports free system memory in whole
 * megabytes. Each preference method opens that file in private mode through YunPianApplication, so
 * the application object must exist before any of them is used. The writers call commit, so the
 * value is saved before they return.
 */
package com.valnetec.yunpian.app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.valnetec.yunpian.app.YunPianApplication;

public class AppUtil {
	public static final String  APP_NAME = "yunmofang";
	public static final String  IS_SHOWED_TIP = "is_show_tip";
	
	public static final int OPER_TYPE_SYNC_CONTACTS = 8;

	public static final int OPER_TYPE_FIRST_LOGIN_SAME_DAY = 14;
	public static final int OPER_TYPE_FIRST_SHARE_SAME_DAY = 15;

	/**
	 * Looks up a string in the meta-data of this package's application entry. Returns null when
	 * the key is absent, or when the package lookup throws NameNotFoundException, which is only
	 * printed.
	 */
	public static String getMetaDataValue(String dataName) {
		Context context = YunPianApplication.getApplication();
		String value = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			value = appInfo.metaData.getString(dataName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Returns the activity's own label from its manifest entry. Returns null when the entry has no
	 * label resource (labelRes 0) or when the lookup fails.
	 */
	public static String getActivityLable(Activity activity) {
		PackageManager pm = activity.getPackageManager();
		String label = null;
		try {
			ActivityInfo activityInfo = pm.getActivityInfo(activity.getComponentName(), 0);
			if (activityInfo.labelRes != 0) {
				label = activity.getResources().getString(activityInfo.labelRes);
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return label;
	}

	/**
	 * Reads IS_SHOWED_TIP and returns true when it has never been written.
	 */
	public static boolean isShowedTip() {
		ObscuredSharedPreferences prefs = ObscuredSharedPreferences.getPrefs(
				YunPianApplication.getApplication(), APP_NAME, Context.MODE_PRIVATE);
		boolean isFirstUse = prefs.getBoolean(IS_SHOWED_TIP, true);
		return isFirstUse;
	}
	
	public static void setIsShowedTip(boolean isFirstUse) {
		ObscuredSharedPreferences prefs = ObscuredSharedPreferences.getPrefs(
				YunPianApplication.getApplication(), APP_NAME, Context.MODE_PRIVATE);
		ObscuredSharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(IS_SHOWED_TIP, isFirstUse);
		editor.commit();
	}

	private static final String IS_FIRST_LOGIN = "is_first_login";

	/**
	 * Returns true until setIsFirstLogin stores a value.
	 */
	public static boolean isFirstLogin() {
		ObscuredSharedPreferences prefs = ObscuredSharedPreferences.getPrefs(
				YunPianApplication.getApplication(), APP_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(IS_FIRST_LOGIN, true);
	}

	public static void setIsFirstLogin(boolean isFirstLogin) {
		ObscuredSharedPreferences prefs = ObscuredSharedPreferences.getPrefs(
				YunPianApplication.getApplication(), APP_NAME, Context.MODE_PRIVATE);
		ObscuredSharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(IS_FIRST_LOGIN, isFirstLogin);
		editor.commit();
	}

	/**
	 * Stores a long under a key built from both ids, so each user keeps a separate value for each
	 * operation type, such as OPER_TYPE_SYNC_CONTACTS.
	 */
	public static void saveValueByUIdAndType(int userId, int type, long value) {
		ObscuredSharedPreferences prefs = ObscuredSharedPreferences.getPrefs(
				YunPianApplication.getApplication(), APP_NAME, Context.MODE_PRIVATE);
		ObscuredSharedPreferences.Editor editor = prefs.edit();
		String key = generateKey(userId, type);
		editor.putLong(key, value);
		editor.commit();
	}
	
	/**
	 * Puts no separator between the user id and "type_": user 7 with type 8 gives the key
	 * "7type_8".
	 */
	private static String generateKey(int userId, int type) {
		return userId + "type_" + type;
	}

	/**
	 * Reads the value that saveValueByUIdAndType wrote for the same pair, or 0 when nothing was
	 * stored.
	 */
	public static long getValueByUIdAndType(int userId, int type) {
		ObscuredSharedPreferences prefs = ObscuredSharedPreferences.getPrefs(
				YunPianApplication.getApplication(), APP_NAME, Context.MODE_PRIVATE);
		String key = generateKey(userId, type);
		return prefs.getLong(key, 0L);
	}

	private static final String WHO_GLANCE_ME_MAX_LAST_TIME = "who_glance_me_max_last_time";

	public static long getAvailMemory() {
		// 获取android当前可用内存大小（MB）

		ActivityManager am = (ActivityManager) YunPianApplication.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// Fills mi in place. availMem is in bytes and is divided by 1024*1024 with truncation, so
		// 1,610,612,736 bytes give 1536 and anything under 1 MB gives 0.
		am.getMemoryInfo(mi);
		// mi.availMem 为当前系统的可用内存
		return mi.availMem / (1024 * 1024);
	}
}
