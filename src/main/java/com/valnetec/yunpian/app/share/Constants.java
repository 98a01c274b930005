/*
 * Date formats and Universal Image Loader display options shared by the app's screens.
 */
package com.valnetec.yunpian.app.share;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 共用的日期格式与图片加载选项
 */
public class Constants {

	/** 日期选择框拼出的文字，如 "2016年5月7日"、"2016年5月7日9时30分" */
	public static final SimpleDateFormat yMdParse = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA);
	/**
	 * Non-padded M, d, H and m accept single-digit fields, so "9时5分" parses as well as "09时05分".
	 */
	public static final SimpleDateFormat yMdHmParse = new SimpleDateFormat("yyyy年M月d日H时m分", Locale.CHINA);

	/** 提交与显示用的时间格式 */
	public static final SimpleDateFormat yMdHmFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	/** 图片缓存在内存和磁盘 */
	public static final DisplayImageOptions.Builder Options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true);

	/**
	 * A finished options object. Options above is left as a builder, so callers can add settings
	 * and call build themselves.
	 */
	public static final DisplayImageOptions groupOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
}
