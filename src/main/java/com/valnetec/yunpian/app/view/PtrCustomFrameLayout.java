package com.valnetec.yunpian.app.view;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/** The app's pull-to-refresh frame: ultra-ptr's classic frame with its default header. */
public class PtrCustomFrameLayout extends PtrClassicFrameLayout {

	public PtrCustomFrameLayout(Context context) {
		super(context);
	}

	public PtrCustomFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
