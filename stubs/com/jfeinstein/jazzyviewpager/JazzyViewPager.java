/*
 * Stand-in for the JazzyViewPager library (com.jfeinstein.jazzyviewpager), written from the app's
 * callers: a ViewPager whose pages turn with a transition effect (CubeOut: each page rotates about
 * its outer edge like the face of a cube).
 */
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class JazzyViewPager extends ViewPager {
	public enum TransitionEffect {
		CubeOut
	}

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		setPageTransformer(false, new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				page.setPivotX(position < 0 ? page.getWidth() : 0);
				page.setPivotY(page.getHeight() * 0.5f);
				page.setRotationY(90f * position);
			}
		});
	}

	/** The page transformer is handed each page itself, so the registered objects are not needed. */
	public void setObjectForPosition(Object obj, int position) {
	}
}
