package com.valnetec.yunpian.app.xmpp.ui.view;

import android.support.v4.view.ViewPager;

/**
 * Extends OnPageChangeListener so the indicator receives ViewPager page events itself. Other
 * listeners get those events forwarded through setOnPageChangeListener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/** binds the indicator to the viewpager. */
	void setViewPager(ViewPager view);

	/** binds the indicator to the viewpager. */
	void setViewPager(ViewPager view, int initialPosition);

	/**
	 * Set a page change listener which will receive forwarded events.
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * <p>
	 * Set the current page of both the ViewPager and indicator.
	 * </p>
	 * 
	 * <p>
	 * This <strong>must</strong> be used if you need to set the page before the ViewPager has finished construction.
	 * </p>
	 */
	void setCurrentItem(int item);

	/**
	 * Notify the indicator that the fragment list has changed.
	 */
	void notifyDataSetChanged();
}
