/*
 * A RoundedImageView whose corner radius is taken from a dimension resource.
 */
package com.valnetec.yunpian.app.dynamic.view;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;
import com.valnetec.yunpian.app.R;

/** An ImageView with rounded corners. */
public class RoundAngleImageView extends RoundedImageView {

	public RoundAngleImageView(Context context) {
		this(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set after super, so this radius replaces any radius the XML attributes gave.
		setCornerRadius(getResources().getDimension(R.dimen.round_angle_radius));
	}
}
