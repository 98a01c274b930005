/*
 * A SwipeRefreshLayout that declines to take over a gesture once it moves mostly sideways, leaving
 * the child to handle it. Any other gesture gets the normal pull-to-refresh interception.
 */
package com.valnetec.yunpian.app.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class IntercepEventRefreshLayout extends SwipeRefreshLayout {
	private float downX;
	private float downY;

	public IntercepEventRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IntercepEventRefreshLayout(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Both distances are measured as absolute offsets from the last down point.
			float curX = Math.abs(ev.getX() - downX);
			float curY = Math.abs(ev.getY() - downY);
			// let horizontal swipes pass through to the children
			if (curX > 20 && curX > curY) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
