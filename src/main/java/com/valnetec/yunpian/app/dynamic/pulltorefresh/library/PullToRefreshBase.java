/*
 * Wraps a scrollable view in a vertical LinearLayout, with a header above and a footer below that
 * negative padding pushes out of sight. Touches pass to the child until a drag past the touch slop
 * starts at an edge that the mode allows and the subclass reports as reached. From then on this
 * layout scrolls itself by half the finger distance. Letting go at least one loading height away
 * enters the refreshing state, parks the header or footer in view and calls the listener;
 * onRefreshComplete scrolls back and allows new pulls.
 */
package com.valnetec.yunpian.app.dynamic.pulltorefresh.library;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;

/**
 * A vertical pull-to-refresh container: a header above and a footer below the refreshable view,
 * both hidden until pulled. Nothing is added inside the refreshable view itself, so list positions
 * stay as the adapter counts them.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Which edges may be pulled; the XML attribute value indexes the constants in this order.
	 */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean canPullStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean canPullEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Finger travel per pixel of scroll: a 100 px drag moves the content 50 px.
	 */
	private static final float FRICTION = 2.0f;

	private final T mRefreshableView;
	private final LoadingLayout mHeader;
	private final LoadingLayout mFooter;
	private final int mLoadingHeight;
	private final int mTouchSlop;
	private Mode mMode = Mode.PULL_FROM_START;
	/**
	 * True when the current drag pulls the header down, false for the footer; it picks the layout,
	 * the scroll sign and the listener method.
	 */
	private boolean mPullingStart;
	private boolean mDragging;
	/**
	 * Set on a release past the threshold and cleared only by onRefreshComplete; while it is set,
	 * no new drag can start.
	 */
	private boolean mRefreshing;
	/**
	 * The Y of ACTION_DOWN, the base for both the slop test and the pull distance.
	 */
	private float mInitY;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
			// The attribute is read as an ordinal, so a value outside 0 to 3 throws.
			mMode = Mode.values()[a.getInt(R.styleable.PullToRefresh_ptrMode, Mode.PULL_FROM_START.ordinal())];
			a.recycle();
		}
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLoadingHeight = getResources().getDimensionPixelSize(R.dimen.ptr_loading_height);
		mHeader = new LoadingLayout(context, R.string.pull_to_refresh_pull_label);
		mFooter = new LoadingLayout(context, R.string.pull_to_refresh_from_bottom_pull_label);
		// Called from this constructor before a subclass's own fields are set, so implementations
		// must not depend on them.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
		// Negative top and bottom padding equal to the loading height hide the header and footer;
		// scrolling by that height shows one of them whole.
		setPadding(0, -mLoadingHeight, 0, -mLoadingHeight);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		// Only one kind of listener is kept; setting one drops the other.
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/** Hides the header or footer again; the list can be pulled anew. */
	public final void onRefreshComplete() {
		// Does nothing unless a refresh is running, so extra calls have no effect.
		if (mRefreshing) {
			mRefreshing = false;
			mHeader.setState(false, false);
			mFooter.setState(false, false);
			smoothScrollTo(0);
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning true takes the rest of the gesture away from the child.
		return checkDragStart(event);
	}

	/** Notes where a touch starts and whether it has become a pull that the mode allows. */
	private boolean checkDragStart(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitY = event.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mInitY;
			// The direction is set at the first move beyond the slop that the mode and the edge
			// allow. For example, with a slop of 16 and the list at its top, a dy of 20 starts a
			// header pull.
			if (!mDragging && Math.abs(dy) > mTouchSlop) {
				if (dy > 0 && mMode.canPullStart() && isReadyForPullStart()) {
					mDragging = true;
					mPullingStart = true;
				} else if (dy < 0 && mMode.canPullEnd() && isReadyForPullEnd()) {
					mDragging = true;
					mPullingStart = false;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!mDragging) {
			// touches no child took: the pull is seen here instead of in onInterceptTouchEvent
			checkDragStart(event);
			// Claiming the DOWN keeps later events coming here when no child takes the touch.
			return mMode != Mode.DISABLED && !mRefreshing;
		}
		// Measured from mInitY, so the slop distance counts too: a drag of 180 px down gives a
		// pull of 90.
		int pull = Math.round((event.getY() - mInitY) / FRICTION);
		// Moving back past the start clamps to 0 instead of showing the other edge: in a header
		// pull, 90 gives -90 and -20 gives 0.
		int scroll = mPullingStart ? -Math.max(pull, 0) : -Math.min(pull, 0);
		// With a loading height of 80, a pull of 80 or more shows the release label.
		boolean release = Math.abs(scroll) >= mLoadingHeight;
		LoadingLayout layout = mPullingStart ? mHeader : mFooter;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			scrollTo(0, scroll);
			layout.setState(release, false);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// CANCEL never starts a refresh, even past the threshold.
			if (release && event.getActionMasked() == MotionEvent.ACTION_UP) {
				mRefreshing = true;
				layout.setState(false, true);
				// Stops with exactly the header or footer in view.
				smoothScrollTo(mPullingStart ? -mLoadingHeight : mLoadingHeight);
				// mRefreshing is already true here, so a listener that calls onRefreshComplete at
				// once works.
				callRefreshListener();
			} else {
				layout.setState(false, false);
				smoothScrollTo(0);
			}
			return true;
		}
		return true;
	}

	private void callRefreshListener() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mPullingStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	private void smoothScrollTo(int y) {
		// Animates the scrollY property over 200 ms from where it is now.
		ObjectAnimator.ofInt(this, "scrollY", getScrollY(), y).setDuration(200).start();
	}

	/** Header or footer: a spinner and one label telling what letting go will do. */
	private static class LoadingLayout extends LinearLayout {
		private final int mPullLabel;
		private final ProgressBar mProgress;
		private final TextView mLabel;

		LoadingLayout(Context context, int pullLabel) {
			super(context);
			mPullLabel = pullLabel;
			setGravity(Gravity.CENTER);
			mProgress = new ProgressBar(context);
			mProgress.setVisibility(GONE);
			addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			mLabel = new TextView(context);
			addView(mLabel);
			setState(false, false);
		}

		void setState(boolean release, boolean refreshing) {
			mProgress.setVisibility(refreshing ? VISIBLE : GONE);
			// Refreshing takes precedence over release, and release takes precedence over the pull
			// label.
			mLabel.setText(refreshing ? R.string.pull_to_refresh_refreshing_label
					: release ? R.string.pull_to_refresh_release_label : mPullLabel);
		}
	}
}
