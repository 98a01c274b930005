/*
 * Builds one equal-width TextView per adapter page inside a horizontal LinearLayout and keeps them
 * in step with the pager through a page-change listener added in setViewPager. Scroll callbacks
 * store the page position and fraction that onDraw uses to place the indicator, and selection
 * callbacks recolour the tabs. A listener given to setOnPageChangeListener is read at each
 * callback, so it can be set before or after setViewPager, and it hears every callback after the
 * strip has updated itself. setViewPager needs a pager that already has its adapter, since it
 * reads the page count and titles at once.
 */
package com.valnetec.yunpian.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;

/**
 * Tabs for a ViewPager, titled by its adapter's page titles, with a line under the current page
 * that follows the swipe. A tap on a tab shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout mTabs;
	private final Paint mIndicatorPaint = new Paint();
	private final int mIndicatorHeight;
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mDelegate;
	private int mPosition;
	private float mOffset;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		// HorizontalScrollView is a ViewGroup, which skips onDraw unless this flag is cleared;
		// without it the indicator would never be drawn.
		setWillNotDraw(false);
		mTabs = new LinearLayout(context);
		addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicatorPaint.setColor(ContextCompat.getColor(context, R.color.tab_strip_indicator));
		// The indicator is 2 dp thick and the cast truncates: density 3.0 gives 6 px and density
		// 0.75 gives 1 px.
		mIndicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegate = listener;
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mPosition = position;
				mOffset = positionOffset;
				invalidate();
				if (mDelegate != null) {
					mDelegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				if (mDelegate != null) {
					mDelegate.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mDelegate != null) {
					mDelegate.onPageScrollStateChanged(state);
				}
			}
		});
		// Drops tabs built by an earlier call before new ones are added for this pager's pages.
		mTabs.removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(index);
				}
			});
			// Width 0 with weight 1 shares the row's width evenly among tabs, and
			// setFillViewport(true) makes the row at least as wide as this view, so the weights
			// have room.
			mTabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// The pager need not start at page 0, so the indicator and colours start from its current
		// page.
		mPosition = pager.getCurrentItem();
		selectTab(mPosition);
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			((TextView) mTabs.getChildAt(i)).setTextColor(ContextCompat.getColor(getContext(),
					i == position ? R.color.tab_strip_indicator : R.color.tab_strip_text));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// getChildAt gives null for a position with no tab, such as an empty adapter or no pager
		// yet, and then nothing is drawn.
		View tab = mTabs.getChildAt(mPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = mTabs.getChildAt(mPosition + 1);
		// During a swipe from page p towards p+1, position is p and the offset grows from 0 to 1;
		// on the last tab there is no next view and the line stays under it.
		if (next != null && mOffset > 0) {
			// Linear blend between two tabs: with tab p at 0–100 px, tab p+1 at 100–200 px and
			// offset 0.25, the line spans 25–125 px.
			left += (next.getLeft() - left) * mOffset;
			right += (next.getRight() - right) * mOffset;
		}
		canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
	}
}
