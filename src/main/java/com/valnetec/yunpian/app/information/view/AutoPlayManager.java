package com.valnetec.yunpian.app.information.view;

import android.os.Handler;

/**
 * Turns an ImageIndicatorView's pages by itself: after the first delay, one page every interval,
 * for the given number of rounds through all pages, while enabled.
 */
public class AutoPlayManager {

	private final ImageIndicatorView mView;
	private final Handler mHandler = new Handler();
	private boolean mEnable;
	private int mTimes = 1;
	private long mFirstDelay = 3000;
	private long mInterval = 3000;
	private int mTurns;
	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			int count = mView.getTotalCount();
			if (!mEnable || count < 2 || mTurns >= mTimes * count) {
				return;
			}
			mTurns++;
			mView.setCurrentItem((mView.getCurrentIndex() + 1) % count);
			mHandler.postDelayed(this, mInterval);
		}
	};

	public AutoPlayManager(ImageIndicatorView view) {
		mView = view;
	}

	public void setBroadcastEnable(boolean enable) {
		mEnable = enable;
	}

	public void setBroadCastTimes(int times) {
		mTimes = times;
	}

	public void setBroadcastTimeIntevel(long firstDelay, long interval) {
		mFirstDelay = firstDelay;
		mInterval = interval;
	}

	public void loop() {
		mTurns = 0;
		mHandler.removeCallbacks(mNext);
		mHandler.postDelayed(mNext, mFirstDelay);
	}
}
