/*
 * Touch handling runs in two places that share mDownX and mDragging. onInterceptTouchEvent watches
 * gestures bound for children and takes one over once a drag from the left edge passes the touch
 * slop; onTouchEvent does the same for touches no child took. During a drag the content moves by
 * the finger's distance, and on release it is animated either off to the right, finishing the
 * activity, or back to 0. Nothing happens until attachToActivity has set the activity.
 */
package com.valnetec.yunpian.app.view.swipeback;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content: a drag that starts at the left edge moves the content right, and
 * letting go past a third of the width closes the activity. setEnableGesture(false) turns it off.
 */
public class SwipeBackLayout extends FrameLayout {

	private final int mEdge;
	private final int mTouchSlop;
	private boolean mEnable = true;
	private boolean mDragging;
	private float mDownX;
	private Activity mActivity;

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The edge strip is 20 dp: at density 3.0 a down must land within 60 px of the left side.
		mEdge = (int) (20 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setEnableGesture(boolean enable) {
		mEnable = enable;
	}

	/** Moves the activity's decor content into this layout (for ToolBarUtil.addSwipeBack). */
	public void attachToActivity(Activity activity) {
		// Once this layout has a parent nothing is done, so the decor's content is moved at most
		// once.
		if (getParent() != null) {
			return;
		}
		mActivity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The decor's first child, which holds the window's content, is moved into this layout,
		// and then this layout is added to the decor.
		View content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content);
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mEnable || mActivity == null || getChildCount() == 0) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag needs the down inside the edge strip and a rightward move beyond the slop:
			// with a 60 px strip and a 24 px slop, a down at x 30 followed by x 60 gives 30 > 24.
			// Leftward or vertical moves leave the gesture with the children.
			mDragging = mDownX < mEdge && ev.getX() - mDownX > mTouchSlop;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			if (mEnable && mActivity != null && getChildCount() > 0) {
				switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					mDownX = ev.getX();
					// Claiming the down when no child took it is what lets this view receive the
					// moves that follow.
					if (mDownX < mEdge) {
						super.onTouchEvent(ev);
						return true;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					mDragging = mDownX < mEdge && ev.getX() - mDownX > mTouchSlop;
					break;
				}
			}
			if (!mDragging) {
				return super.onTouchEvent(ev);
			}
		}
		View content = getChildAt(0);
		// Leftward movement is clamped to 0, so the content never moves left of where it rests.
		float dx = Math.max(0, ev.getX() - mDownX);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			content.setTranslationX(dx);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// Closing takes a release past a third of the width, so on a 1080 px wide view dx must
			// exceed 360; a cancel always springs back.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3f) {
				content.animate().translationX(getWidth()).setDuration(150).withEndAction(new Runnable() {
					@Override
					public void run() {
						mActivity.finish();
					}
				});
			} else {
				content.animate().translationX(0).setDuration(150);
			}
			break;
		}
		return true;
	}
}
