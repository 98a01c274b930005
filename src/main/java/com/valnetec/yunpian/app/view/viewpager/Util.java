package com.valnetec.yunpian.app.view.viewpager;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {

    /**
     * Converts the given density-independent pixel (dp) value to its respective
     * pixel value.
     *
     * @param res    the resources to use to calculate the pixel value
     * @param dpSize the size to convert
     * @return the converted pixel value
     */
    public static int dpToPx(Resources res, int dpSize) {
	// The cast truncates instead of rounding: 3 dp at density 1.5 is 4.5 px, returned as 4.
	return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		dpSize, res.getDisplayMetrics());
    }
}
