/*
 * A full-size overlay layout that is attached to a FrameLayout parent once and then toggled.
 * show() raises it above its siblings and makes it visible, and dismiss() removes it from layout.
 * An optional header child is hidden when the view is attached.
 */
package com.valnetec.yunpian.app.dynamic.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valnetec.yunpian.app.R;

public class BaseLoadView extends LinearLayout {

	public BaseLoadView(Context context) {
		super(context);
	}

	@SuppressLint("NewApi")
	public BaseLoadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public BaseLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addToParent(FrameLayout parent) {
		addToParent(parent, false);
	}

	public void addToParent(FrameLayout parent, boolean isGoneHeader) {
		FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pa.gravity = Gravity.CENTER;
		parent.addView(this, pa);
		// The header child is optional and is found only if the layout contains
		// R.id.invisible_header. When found, it is either GONE, which frees its space, or
		// INVISIBLE, which hides it but keeps its space in the layout.
		View iv = findViewById(R.id.invisible_header);
		if (iv != null) {
			iv.setVisibility(isGoneHeader ? View.GONE : View.INVISIBLE);
		}
	}

	public boolean isShow() {
		return getVisibility() == View.VISIBLE;
	}

	public void show() {
		// The view fills the FrameLayout, so it is raised first to draw over any siblings added
		// after it.
		bringToFront();
		setVisibility(View.VISIBLE);
	}

	public void dismiss() {
		setVisibility(View.GONE);
	}
}
