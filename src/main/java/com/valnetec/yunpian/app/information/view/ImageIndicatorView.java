/*
 * Builds a paged banner from views and titles collected beforehand: addViewItem and addTextItem
 * fill two lists that are matched by index, and show() installs a pager adapter over the views and
 * creates one dot per view. Whenever the pager selects a page, the title at that index and the dot
 * highlight are updated. Items must be added before show(), which reads the lists to create the
 * dots.
 */
package com.valnetec.yunpian.app.information.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner: pages of views (added with addViewItem), a title per page along the bottom and one dot
 * per page, the current one filled. show() builds it from the items added; a tap reports the page.
 */
public class ImageIndicatorView extends FrameLayout {

	public interface OnItemClickListener {
		void OnItemClick(View v, int index);
	}

	/**
	 * Matched to mTitles by index; a page with no title at its index shows an empty title.
	 */
	private final List<View> mViews = new ArrayList<View>();
	private final List<String> mTitles = new ArrayList<String>();
	private final ViewPager mPager;
	private final TextView mTitle;
	private final LinearLayout mDots;
	private OnItemClickListener mOnItemClickListener;

	public ImageIndicatorView(Context context) {
		this(context, null);
	}

	public ImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		// The pager fills the frame; the bar is added after it, so it draws on top of the pages
		// along the bottom edge.
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LinearLayout bar = new LinearLayout(context);
		// Semi-transparent black, so the pages show through behind the title and dots.
		bar.setBackgroundColor(0x66000000);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		mTitle = new TextView(context);
		mTitle.setTextColor(0xFFFFFFFF);
		mTitle.setSingleLine();
		// Width 0 with weight 1 lets the title take all the space the dots leave over.
		bar.addView(mTitle, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mDots = new LinearLayout(context);
		bar.addView(mDots);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				refreshIndicator(position);
			}
		});
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	protected void addViewItem(View view) {
		// Captures the page index at add time; after cleanViewItem the list is empty again, so new
		// items are numbered from 0.
		final int index = mViews.size();
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.OnItemClick(v, index);
				}
			}
		});
		mViews.add(view);
	}

	/**
	 * Clears only the views; titles, dots and the pager adapter stay as they are until the next
	 * show().
	 */
	protected void cleanViewItem() {
		mViews.clear();
	}

	protected void addTextItem(String title) {
		mTitles.add(title);
	}

	protected void cleanTextItem() {
		mTitles.clear();
	}

	public int getTotalCount() {
		return mViews.size();
	}

	public int getCurrentIndex() {
		return mPager.getCurrentItem();
	}

	public void setCurrentItem(int index) {
		mPager.setCurrentItem(index);
	}

	public void show() {
		// A new adapter on each call, so calling show() again after changing the items rebuilds
		// the pages.
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view itself as the page key, so identity comparison
				// is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each view is added to the pager directly, so it must not already have a parent;
				// destroyItem removes it before it can be added again.
				container.addView(mViews.get(position));
				return mViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		mDots.removeAllViews();
		// Converts 6 density-independent pixels to pixels: at density 2.0 each dot is 12 px square
		// with 6 px margins at the sides and 12 px above and below.
		int size = (int) (6 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < mViews.size(); i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, size, size / 2, size);
			mDots.addView(dot, lp);
		}
		// The page-change listener is not told about the initial page, so the first title and dot
		// are set here.
		refreshIndicator(0);
	}

	private void refreshIndicator(int position) {
		// Titles beyond the end of the list show as empty.
		mTitle.setText(position < mTitles.size() ? mTitles.get(position) : "");
		for (int i = 0; i < mDots.getChildCount(); i++) {
			// The current dot is opaque white and the others half-transparent white.
			mDots.getChildAt(i).setBackgroundColor(i == position ? 0xFFFFFFFF : 0x80FFFFFF);
		}
	}
}
