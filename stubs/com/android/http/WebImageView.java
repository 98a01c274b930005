/*
 * Stand-in for the com.android.http Volley wrapper, written from the app's callers: an image view
 * that loads its URL through a Volley ImageLoader, showing the default image meanwhile.
 */
package com.android.http;

import android.content.Context;

import com.android.volley.toolbox.NetworkImageView;

public class WebImageView extends NetworkImageView {
	public WebImageView(Context context) {
		super(context);
	}
}
