/*
 * Setters for a loading layout's last-updated, pull, refreshing and release labels, its drawable
 * and its text typeface.
 */
package com.valnetec.yunpian.app.view.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);
	public void setTextTypeface(Typeface tf);

}
