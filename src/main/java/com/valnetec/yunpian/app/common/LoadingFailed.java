/*
 * Drives a load-failure panel that holds a reload image. Tapping the image starts its rotation and
 * calls the listener's reLoadData. showLoadingFailedView and hideLoadingFailedView swap the panel
 * with a content view and stop the rotation. A null panel leaves everything unbound, and the show
 * and hide methods then change only the content view.
 */
package com.valnetec.yunpian.app.common;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.valnetec.yunpian.app.R;

public class LoadingFailed {
	
	private OnReLoadDataListener mListener;

	private ImageView ivReload;
	
	private View loadingFailedView;

	public LoadingFailed(View loadingFailedView, OnReLoadDataListener listener) {
		if (loadingFailedView != null) {
			this.loadingFailedView = loadingFailedView;
			mListener = listener;

			// The panel must contain ivReload.
			ivReload = (ImageView) this.loadingFailedView.findViewById(R.id.ivReload);

			ivReload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The rotation runs until a show or hide call stops it.
					startAnimation();
					mListener.reLoadData();
				}
			});
		}
	}

	public void startAnimation() {
		Animation rotateAnimation = AnimationUtils.loadAnimation(ivReload.getContext(),
				R.anim.animation_reload_data);
		ivReload.startAnimation(rotateAnimation);
	}

	public void stopAnimation() {
		ivReload.clearAnimation();
	}

	public void showLoadingFailedView(View wantTobeHiddenView) {

		if (loadingFailedView != null) {
			if (loadingFailedView.getVisibility() == View.GONE) {
				loadingFailedView.setVisibility(View.VISIBLE);
			}
			this.stopAnimation();
		}

		if (wantTobeHiddenView != null) {
			wantTobeHiddenView.setVisibility(View.GONE);
		}
	}

	public void hideLoadingFailedView(View wantToShownView) {
		if (loadingFailedView != null) {
			if (loadingFailedView.getVisibility() == View.VISIBLE) {
				loadingFailedView.setVisibility(View.GONE);
			}
			this.stopAnimation();
		}

		if (wantToShownView != null) {
			wantToShownView.setVisibility(View.VISIBLE);
		}
	}

	public interface OnReLoadDataListener {
		void reLoadData();
	}

}
