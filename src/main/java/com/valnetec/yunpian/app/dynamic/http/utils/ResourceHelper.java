/*
 * Looks up app resources by their string name instead of generated constants, resolving each name
 * in this app's package through getIndentifyId. A name that matches nothing yields id 0, which
 * getString turns into "", getDrawable and inflate into null, and the identifier getters hand
 * straight back to the caller.
 */
package com.valnetec.yunpian.app.dynamic.http.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

public class ResourceHelper {

	/**
	 * @description 获取字符串
	 * 
	 * @param context
	 * @param name
	 * @return
	 */
	public static String getString(Context context, String name) {
		int resourceId = getIndentifyId(context, "string", name);
		if (resourceId != 0) {
			return context.getResources().getString(resourceId);
		} else {
			return "";
		}
	}

	/**
	 * @description 从资源得到Drawable
	 * 
	 * @param context
	 * @param name
	 * @return
	 */
	public static Drawable getDrawable(Context context, String name) {
		int resourceId = getIndentifyId(context, "drawable", name);
		if (resourceId != 0) {
			return context.getResources().getDrawable(resourceId);
		} else {
			return null;
		}
	}

	/**
	 * @description 渲染一个View
	 * 
	 * @param context
	 * @param name
	 * @return
	 */
	public static View inflate(Context context, String name) {
		int resId = getIndentifyId(context, "layout", name);
		View view = null;
		if (resId != 0) {
			// Inflates with no parent, so the root view's XML layout parameters are not applied
			// until it is added to a parent.
			view = LayoutInflater.from(context).inflate(resId, null);
		}
		return view;
	}

	public static int getAnimIdentifier(Context context, String name) {
		return getIndentifyId(context, "anim", name);
	}

	public static int getIdIdentifier(Context context, String name) {
		return getIndentifyId(context, "id", name);
	}

	public static int getLayoutIdentifier(Context context, String name) {
		return getIndentifyId(context, "layout", name);
	}

	public static int getDrawableIdentifier(Context context, String name) {
		return getIndentifyId(context, "drawable", name);
	}

	public static int getColor(Context context, String name) {
		int colorId = getIndentifyId(context, "color", name);
		// An unknown name gives id 0 here, for which Resources.getColor throws
		// Resources.NotFoundException.
		return context.getResources().getColor(colorId);
	}

	public static int getIndentifyId(Context context, String type, String name) {
		Resources resouce = context.getResources();
		int id = 0;
		if (resouce != null) {
			// getIdentifier returns 0 when nothing matches; e.g. type "string" with name
			// "app_name" resolves only within this package.
			id = resouce.getIdentifier(name, type, context.getPackageName());
		}
		return id;
	}
}
