package com.valnetec.yunpian.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Avatar image: a circle by default (type 0), or a rectangle with rounded corners (type 1)
 * whose radius is set with setBorderRadius.
 */
public class RoundImageView extends RoundedImageView {

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOval(true);
	}

	public void setType(int type) {
		setOval(type == 0);
	}

	public void setBorderRadius(int radius) {
		setCornerRadius(radius);
	}
}
