/*
 * Converts an object to JSON through JsonUtil and returns null instead of throwing on any failure.
 */
package com.valnetec.yunpian.app.util;

import com.valnetec.yunpian.app.dynamic.http.json.JsonUtil;

public class ConvertUtil {
	public static String toJson(Object obj) {
		String json = null;
		try {
			json = JsonUtil.toJson(obj);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return json;
	}
}
