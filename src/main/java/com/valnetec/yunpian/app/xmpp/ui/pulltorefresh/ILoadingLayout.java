/*
 * Lets callers set the labels a loading layout shows while pulling, on release, while refreshing
 * and for the last update, plus its loading drawable and text typeface.
 */
package com.valnetec.yunpian.app.xmpp.ui.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Interface that defines Loading Layout.
 */
public interface ILoadingLayout
{

	public void setRefreshingLabel(CharSequence label);

	public void setPullLabel(CharSequence label);

	public void setReleaseLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setTextTypeface(Typeface tf);

	public void setLastUpdatedLabel(CharSequence label);
}
