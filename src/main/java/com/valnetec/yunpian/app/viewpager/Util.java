/*
 * Converts a dp value to whole pixels using the given resources' display metrics, dropping any
 * fractional part.
 */
package com.valnetec.yunpian.app.viewpager;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {

  /**
   * Converts dp to pixels.
   */
  public static int dpToPx(Resources res, int dp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        res.getDisplayMetrics());
  }
}
