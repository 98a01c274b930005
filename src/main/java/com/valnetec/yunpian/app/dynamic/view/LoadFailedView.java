/*
 * Inflates the failed-load layout into itself, starts hidden, and forwards taps on tvReload to one
 * replaceable listener.
 */
package com.valnetec.yunpian.app.dynamic.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.valnetec.yunpian.app.R;

/** Covers the content with "load failed, tap to retry"; a tap goes to the reload listener. */
public class LoadFailedView extends BaseLoadView {

	public interface ReloadListener {
		void onRefreshClick(View view);
	}

	private ReloadListener mReloadListener;

	public LoadFailedView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// Stays hidden until a caller shows it.
		setVisibility(GONE);
		LayoutInflater.from(context).inflate(R.layout.view_load_failed, this);
		findViewById(R.id.tvReload).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a tap does nothing.
				if (mReloadListener != null) {
					mReloadListener.onRefreshClick(v);
				}
			}
		});
	}

	/**
	 * Replaces any earlier listener; passing null stops forwarding.
	 */
	public void setReloadListener(ReloadListener listener) {
		mReloadListener = listener;
	}
}
