package com.valnetec.yunpian.app.dynamic.view;

import android.content.Context;
import android.view.LayoutInflater;

import com.valnetec.yunpian.app.R;

/** Covers the content with a spinner while it loads. */
public class LoadProgressView extends BaseLoadView {

	public LoadProgressView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setVisibility(GONE);
		LayoutInflater.from(context).inflate(R.layout.view_load_progress, this);
	}
}
