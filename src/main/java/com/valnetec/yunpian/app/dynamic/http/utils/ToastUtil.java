package com.valnetec.yunpian.app.dynamic.http.utils;

import android.content.Context;
import android.widget.Toast;

import com.valnetec.yunpian.app.util.CommonUtil;

/**
 * @description<p>
 *                封装的Toast
 *
 * </p>
 * 
 */
public class ToastUtil {

	/**
	 * Shows a short toast through CommonUtil.showToast; the context argument is not passed on.
	 */
	public static void showToast(Context context, String msg) {
		CommonUtil.showToast(msg, Toast.LENGTH_SHORT);
	}

}
