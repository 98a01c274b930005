package com.valnetec.yunpian.app.dynamic.pulltorefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Lets callers change the pull-to-refresh header texts, icon and font without knowing the layout
 * class.
 */
public interface ILoadingLayout {
	/**
	 * 用于外部修改下拉语句
	 * @param pullLabel
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * 用于外部修改刷新语句
	 * @param refreshingLabel
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * 用于外部修改释放刷新语句
	 * @param releaseLabel
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * 用于外部修改刷新时间语句
	 * @param label
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * 用于外部修改刷新图标
	 * @param imageDrawable
	 */
	public void setLoadingDrawable(Drawable imageDrawable);
	
	/**
	 * Applies the font to the layout's labels.
	 */
	public void setTextTypeface(Typeface tf);
}
