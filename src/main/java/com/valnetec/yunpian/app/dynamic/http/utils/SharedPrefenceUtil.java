/*
 * Reads and writes key-value settings in two private SharedPreferences files: ints and string sets
 * go to the data file, strings to the config file. Each call looks the file up again through the
 * Context, so this class holds no state of its own.
 */
package com.valnetec.yunpian.app.dynamic.http.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/** read/write：用户数据；readConfig/writeConfig：配置（密钥等） */
public class SharedPrefenceUtil {
	private static SharedPreferences data(Context context) {
		return context.getSharedPreferences("yunmofang_data", Context.MODE_PRIVATE);
	}

	private static SharedPreferences config(Context context) {
		return context.getSharedPreferences("yunmofang_config", Context.MODE_PRIVATE);
	}

	public static int read(Context context, String key, int defValue) {
		return data(context).getInt(key, defValue);
	}

	public static void write(Context context, String key, int value) {
		// apply updates the in-memory values at once and writes the file in the background, so a
		// read that follows sees the new value.
		data(context).edit().putInt(key, value).apply();
	}

	public static Set<String> readStringSet(Context context, String key, Set<String> defValue) {
		// defValue comes back only when the key is absent.
		return data(context).getStringSet(key, defValue);
	}

	public static void writeStringSet(Context context, String key, Set<String> value) {
		data(context).edit().putStringSet(key, value).apply();
	}

	public static String readConfig(Context context, String key, String defValue) {
		return config(context).getString(key, defValue);
	}

	public static void writeConfig(Context context, String key, String value) {
		config(context).edit().putString(key, value).apply();
	}
}
