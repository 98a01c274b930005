/*
 * Wraps Android system services to read device and app state: screen size, device ID, Wi-Fi MAC
 * address, external storage availability and free space, whether the app runs in the background or
 * sits on top, the network type and a formatted clock time. Every method is static and reads what
 * it needs from the passed Context, keeping no state between calls. getLocalMacAddress builds on
 * the private getMacAddress and may switch Wi-Fi on for a while, blocking the calling thread for
 * about five seconds at most.
 */
package com.valnetec.yunpian.app.dynamic.http.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class DeviceUtil {

	/**
	 * @description <p>
	 *              获取屏幕尺寸,width， height<br>
	 *              </p>
	 * 
	 * @param context
	 * @return
	 */
	public static Integer[] getScreenSize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Sides are swapped as needed so the result is always in portrait order, shorter side
		// first; e.g. a 1920x1080 landscape display gives {1080, 1920}.
		boolean portrait = display.getWidth() < display.getHeight();
		int width = portrait ? display.getWidth() : display.getHeight();
		int height = portrait ? display.getHeight() : display.getWidth();
		return new Integer[] { width, height };
	}

	/**
	 * @description 获取移动设备ID
	 * 
	 *              <li>获取失败时返回一个固定的测试值</li>
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMEI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// getDeviceId throws SecurityException without phone-state permission; that is caught
			// below and falls through to the fixed value.
			String device = telephonyManager.getDeviceId();
			if (!TextUtils.isEmpty(device)) {
				return device.toLowerCase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Fixed fallback returned when the ID is null, empty or unreadable, so callers never
		// receive null.
		return "123456789012345";
	}

	/**
	 * @description 返回一个屏幕的分辨率对象
	 * 
	 * @param context
	 * @return
	 */
	public static final Display getScreenDisPlay(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}

	/**
	 * @description 获取手机的MAC地址
	 * 
	 * @param context
	 * @return
	 */
	private static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String macAddress = info.getMacAddress();
		if (TextUtils.isEmpty(macAddress)) {
			return "";
		}
		// Colons are stripped, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; a null or empty
		// address gives "".
		return macAddress.replaceAll(":", "");
	}

	/**
	 * @description 获得当前设备的MAC地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getLocalMacAddress(Context context) {
		String mac = getMacAddress(context);
		// Wi-Fi is turned on and polled only when no MAC came back and Wi-Fi is off; if Wi-Fi is
		// already on, the empty result is returned as it is.
		if (TextUtils.isEmpty(mac)) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager.isWifiEnabled() == false) {
				wifiManager.setWifiEnabled(true);
				// Polls once a second, five times at most, stopping early as soon as a non-empty
				// MAC arrives.
				for (int i = 0; i < 5; i++) {
					try {
						Thread.sleep(1000);// 等待wifi启动获取mac
					} catch (InterruptedException e) {
						e.printStackTrace();
						// Restores the interrupt flag so callers can still see the interruption,
						// then stops polling.
						Thread.currentThread().interrupt();
						break;
					}
					mac = getMacAddress(context);
					if (TextUtils.isEmpty(mac) == false) {
						break;
					}
				}
				// Wi-Fi is switched back off whether or not a MAC was found, restoring the off
				// state seen on entry.
				wifiManager.setWifiEnabled(false);// 关闭wifi
			}
		}
		return mac;
	}

	/**
	 * @description 判断SD卡可不可以用
	 * 
	 * @return
	 */
	public static boolean SDEnable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {// 判断SD卡可不可以用
			return true;
		}
		return false;
	}

	/**
	 * @description 获取SD卡可用容量，byte
	 * 
	 * @return
	 */
	public static long getSDCardAvailableMemory() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {// 如果SD卡可用
			File sdcardDir = Environment.getExternalStorageDirectory();// 获取SDCard根目录
			StatFs sf = new StatFs(sdcardDir.getPath());// 辅助类(file路径string),SD卡的根目录
			long availbleBlocks = sf.getAvailableBlocks();// 获取可用多少存储块
			long blocSize = sf.getBlockSize();// 获取每个存储块多少字节
			// Free bytes are available blocks times block size; e.g. 1,000 blocks of 4,096 bytes
			// gives 4,096,000. Unmounted storage gives 0.
			return availbleBlocks * blocSize;// 得到SD卡可用字节
		}
		return 0;
	}

	/**
	 * @description 判断指定进程是否运行在后台
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isBackgroundRunning(Context context) {
		boolean backgroundRunning = false;
		// The package name is matched as a prefix of process names, so the first process whose
		// name starts with it, including a subprocess such as "pkg:remote", decides the result.
		String processName = context.getPackageName();

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		if (am != null) {
			// runningApplist正在运行的APP列表
			List<ActivityManager.RunningAppProcessInfo> runningApplist = am.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo runingApp : runningApplist) {
				if (runingApp.processName.startsWith(processName)) {
					// Foreground or visible importance counts as not background and any other
					// importance counts as background; if no process matches, the result stays
					// false.
					if (runingApp.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
							|| runingApp.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
						backgroundRunning = false;
					} else {
						backgroundRunning = true;
					}
					break;
				}
			}
		}

		return backgroundRunning;
	}

	/**
	 * @description 获取当前系统时间
	 * 
	 * @return
	 */
	public static String getCurrentTime() {
		// The pattern shows month and day with the 月 and 日 markers, then three spaces and 24-hour
		// time, in the default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日   HH:mm:ss");
		// java.sql.Date extends java.util.Date, so the formatter still prints the full time of
		// day.
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	/**
	 * @description 判断当前运行环境是否是WIFI环境
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfo = manager.getActiveNetworkInfo();
		if (netWorkInfo != null) {
			// True only for an available active network of Wi-Fi type; no active network gives
			// false.
			return netWorkInfo.isAvailable() && netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI;
		}
		return false;
	}

	/**
	 * @description 判断当前应用的界面是否处于最前台
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAction(Context context) {
		@SuppressWarnings("deprecation")
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		@SuppressWarnings("deprecation")
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			// Only the top task is fetched; the result is true when its top activity belongs to
			// this app's package.
			ComponentName topActivity = tasks.get(0).topActivity;
			if (topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * @description 获取当前应用中含有Activity的任务信息
	 * 
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static ActivityManager.RunningTaskInfo getMainGroupActiviyRunningInfo(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans up to 100 tasks and returns the first whose base activity is in this package and
		// holds at least one activity, or null when none qualifies.
		List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(100);
		String packageName = context.getPackageName();
		if (!tasksInfo.isEmpty()) {
			for (ActivityManager.RunningTaskInfo info : tasksInfo) {
				if (info.baseActivity.getPackageName().equals(packageName)) {
					// 判断应用程序task队列是否为空
					int number = info.numActivities;// task中Activity的个数
					if (number > 0) {
						return info;
					}
				}
			}
		}
		return null;
	}
}
