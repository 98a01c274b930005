package com.valnetec.yunpian.app.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DisplayUtil {

	/** Width in pixels of the design the layouts' pixel sizes were taken from. */
	private static final float DESIGN_WIDTH = 720f;

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/** Screen width (x) and height (y) in pixels. */
	public static Point getScreenMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	/** Scales a size in design pixels to this screen's width. */
	public static int tranferPx(Context context, float designPx) {
		return (int) (designPx * getScreenMetrics(context).x / DESIGN_WIDTH + 0.5f);
	}

	/** Length counting a character outside ASCII as 2, e.g. "a中" is 3. */
	public static int getStringLength(String str) {
		int len = 0;
		for (int i = 0; i < str.length(); i++) {
			len += str.charAt(i) < 128 ? 1 : 2;
		}
		return len;
	}
}
