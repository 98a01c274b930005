/*
 * Inflates an auto-scrolling pager and an indicator row, and feeds ad entries to the pager through
 * a looping ImagePagerAdapter. It keeps one dot per entry in step with the selected page. Expected
 * order is indicator settings, then setData, then setItemClickListener and startInitAutoScroll;
 * reLayoutByData repeats that chain on a freshly inflated layout. dataSize is shared by the dot
 * builders and the position math.
 */
package com.valnetec.yunpian.app.view.AdvertiseLayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.entity.AdInfoEntity;

import java.util.List;

public class PagerLayout extends FrameLayout implements ViewPager.OnPageChangeListener {
	private AutoScrollViewPager pager;
	private boolean infiniteLoop = true;
	private boolean isShowIndicator = true;
	private LoopAdapter pagerAdapter;
	private OnClickListener itemClick;
	private Drawable normalRes;
	private Drawable selectedRes;
	private LinearLayout indicatorLayout;
	private View[] mDots;
	private int dataSize = 0;
	public static final int AUTO_SCROLL_DURATION = 4000;

	private Context context;

	public PagerLayout(Context context) {
		super(context);
		init(context);
	}

	public PagerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PagerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.layout_auto_viewpager_indicator, null);
		addView(view);
		pager = (AutoScrollViewPager) findViewById(R.id.auto_pager);
		indicatorLayout = (LinearLayout) findViewById(R.id.auto_pager_indicator);
	}

	/**
	 * Ids of zero or below are skipped, leaving the earlier drawable in place.
	 */
	public PagerLayout setIndicatorRes(int resIdNormal, int resIdSelected) {
		if (resIdNormal > 0) {
			normalRes = context.getResources().getDrawable(resIdNormal);
		}
		if (resIdSelected > 0) {
			selectedRes = context.getResources().getDrawable(resIdSelected);
		}
		return this;
	}

	public PagerLayout setIndicatorRes(Drawable resIdNormal, Drawable resIdSelected) {
		normalRes = resIdNormal;
		selectedRes = resIdSelected;
		return this;
	}

	public ViewGroup getIndicatorLayout() {
		return indicatorLayout;
	}

	public PagerLayout setInterval(int mills) {
		pager.setInterval(mills);
		return this;
	}

	public PagerLayout setShowIndicator(boolean showIndicator) {
		this.isShowIndicator = showIndicator;
		return this;
	}

	public void setData(List<AdInfoEntity> views) {
		dataSize = views.size();
		if (pager.getAdapter() == null) {
			// The first call builds the adapter and registers this layout for page changes; later
			// calls only swap the adapter's list.
			pagerAdapter = new ImagePagerAdapter(context, views).setInfiniteLoop(true);
			pager.setAdapter(pagerAdapter);
			pager.setOnPageChangeListener(this);
		} else {
			((ImagePagerAdapter) pager.getAdapter()).setData(views);
		}
		initIndicatorLayout();
	}

	/**
	 * The adapter only gets the listener if it already exists, so this must follow setData for
	 * pages to be clickable.
	 */
	public void setItemClickListener(OnClickListener listener) {
		itemClick = listener;
		if (pagerAdapter != null) {
			pagerAdapter.setItemClickListener(itemClick);
		}
	}

	public void startInitAutoScroll() {
		pagerAdapter = (LoopAdapter) pager.getAdapter();
		startAutoScroll();
		if (pagerAdapter != null) {
			// Jumps to a page near 50 that is a multiple of the entry count, so the view starts on
			// entry 0 with room to swipe backward; with 3 entries, 50 - 50 % 3 = 48, and 48 % 3 =
			// 0.
			if (pagerAdapter.getCount() != 0)
				pager.setCurrentItem(50 - 50 % dataSize);
		}
	}

	public void reLayoutByData(List<AdInfoEntity> views) {
		stopAutoScroll();
		// Re-inflating yields a pager with no adapter, so setData builds a new one and the stored
		// click listener is applied again afterwards.
		removeAllViews();
		init(context);
		setInterval(AUTO_SCROLL_DURATION);
		setData(views);
		setItemClickListener(itemClick);
	}

	public void stopAutoScroll() {
		if (pager != null) {
			pager.stopAutoScroll();
		}
	}

	public void startAutoScroll() {
		if (pager != null && pager.getAdapter() != null) {
			pager.startAutoScroll();
		}
	}

	private void initIndicatorLayout() {
		if (!isShowIndicator) {
			indicatorLayout.setVisibility(View.GONE);
		} else {
			indicatorLayout.removeAllViews();
			mDots = new View[dataSize];
			for (int i = 0; i < dataSize; i++) {
				mDots[i] = new ImageView(getContext());
				LayoutParams dotlp = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				dotlp.setMargins(10, 0, 10, 0);
				mDots[i].setLayoutParams(dotlp);
				// The first dot starts selected, matching the entry 0 page that
				// startInitAutoScroll moves to.
				if (i == 0) {
					mDots[i].setBackgroundDrawable(selectedRes);
				} else {
					mDots[i].setBackgroundDrawable(normalRes);
				}
				indicatorLayout.addView(mDots[i]);
			}
		}
	}

	private void refreshIndicator(int curPosition) {
		if (mDots == null) {
			return;
		}
		for (int i = 0; i < dataSize; i++) {
			if (i == curPosition) {
				mDots[i].setBackgroundDrawable(selectedRes);
			} else {
				mDots[i].setBackgroundDrawable(normalRes);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Folds the looped page back to an entry index; for example, page 49 with 3 entries lights
		// dot 1.
		refreshIndicator(position % dataSize);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Asks the parent on each touch not to intercept, so an enclosing scroll container does
		// not take the swipes.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.onTouchEvent(event);
	}
}
