/*
 * Reads the installed package's version name and code, and decides when the update prompt may be
 * shown again using a timestamp kept on the account. One shared instance comes from getAppVersion,
 * and each getter queries the PackageManager afresh into mPackageInfo.
 */
package com.valnetec.yunpian.app.version_manage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.valnetec.yunpian.app.YunPianApplication;

public class Version {
	private static final String TAG = Version.class.getSimpleName();
	private PackageInfo mPackageInfo;
	private static Version mVersion;
	/**
	 * Calling the constructor directly also replaces the shared instance.
	 */
	public Version() {
		mVersion = this;
	}
	
	public static Version getAppVersion() {
		if (mVersion == null) {
			mVersion = new Version();
		} 
		
		return mVersion;
	}
	
	/**
	 * On failure this returns null, whereas getVersionCode returns -1 and getVersionName returns
	 * an empty string.
	 */
	public String getVersionInfo(Context ctx) {
		try {
			mPackageInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			return mPackageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return null;
	}
	
	public int getVersionCode(Context ctx) {
		try {
			mPackageInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			return mPackageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return -1;
	}
	
	public String getVersionName(Context ctx) {
		try {
			mPackageInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			return mPackageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return "";
	}

	public void setUpdateTime() {
		YunPianApplication.getApplication().getAccount().setVerUpdateTime();
	}

	private long getUpdateTime() {
		return YunPianApplication.getApplication().getAccount().getVerUpdateTime();
	}
	
	/**
	 * Whole days come from integer division, so 4.9 days gives 4 and returns true, while 3.99 days
	 * gives 3 and returns false. A true result also stamps the current time, which starts a new
	 * window.
	 */
	public boolean isTimeExp() {
		long updateTime = getUpdateTime();
		long curTime = System.currentTimeMillis();
		Log.d(TAG, "current:" + System.currentTimeMillis() + ";updateTime:"
				+ updateTime);
		// expired once four days have passed since the last update prompt
		if ((curTime - updateTime) / 86400000L >= 4) {
			setUpdateTime();
			return true;
		} else {
			return false;
		}
	}
}
