/*
 * A ScrollView that will not intercept a drag once it moves more than 20 pixels and more sideways
 * than vertically, so horizontally scrolling children keep that gesture. All other events use
 * ScrollView's own interception.
 */
package com.valnetec.yunpian.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class InterceptEventScrollView extends ScrollView{
	private float downX;
	private float downY;

	public InterceptEventScrollView(Context context) {
		super(context);
	}

	public InterceptEventScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public InterceptEventScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// For example, 30 px across and 10 px down pass both tests and return false. A
				// move of 15 px across stays under the threshold and goes to super.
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
