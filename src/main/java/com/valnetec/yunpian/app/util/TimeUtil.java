package com.valnetec.yunpian.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	/** "yyyy-MM-dd HH:mm:ss", with ".SSS" appended when withMillis. */
	public static String format(long millis, boolean withMillis) {
		return new SimpleDateFormat(withMillis ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss", Locale.CHINA)
				.format(new Date(millis));
	}

	public static String getStandardMTime(long millis) {
		return format(millis, true);
	}

	/**
	 * A "yyyy-MM-dd HH:mm:ss" date as shown in lists: 刚刚, N分钟前, N小时前, N天前, then MM-dd.
	 * Text in another format is returned as it is.
	 */
	public static String getStandardDate(String date) {
		long time;
		try {
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date).getTime();
		} catch (ParseException e) {
			return date;
		} catch (NullPointerException e) {
			return "";
		}
		long minutes = (System.currentTimeMillis() - time) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		} else if (minutes < 7 * 24 * 60) {
			return minutes / (24 * 60) + "天前";
		}
		return new SimpleDateFormat("MM-dd", Locale.CHINA).format(new Date(time));
	}
}
