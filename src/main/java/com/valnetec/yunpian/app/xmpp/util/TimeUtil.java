/*
 * Formats chat message times from epoch milliseconds.
 */
package com.valnetec.yunpian.app.xmpp.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天消息时间
 */
public class TimeUtil {

	/** 消息中保存的时间 "yyyy-MM-dd HH:mm:ss" */
	public static String getTime(long millis) {
		// A new formatter per call, since SimpleDateFormat is not thread-safe; uses the default
		// time zone and locale.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
	}

	/** 聊天界面显示的时间，见 tim.utils.TimeUtil.getChatTimeStr */
	public static String getChatTime(long millis) {
		// The shared helper takes seconds, hence the division by 1000.
		return com.valnetec.yunpian.app.tim.utils.TimeUtil.getChatTimeStr(millis / 1000);
	}
}
