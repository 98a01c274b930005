/*
 * Common base for the app's activities, providing a loading dialog and progress bar, a reload
 * panel that calls reLoadData, Up closing the screen, suppression of rapid repeat touches, and
 * minute counts of foreground and background time reported to UserBehaviorCountManager. onStop
 * ends a foreground interval only when the whole app has left the foreground. The next onResume of
 * the same activity ends the background interval.
 */
package com.valnetec.yunpian.app.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.controller.UserBehaviorCountManager;
import com.valnetec.yunpian.app.dialog.LoadingDialog;
import com.valnetec.yunpian.app.util.IdentifyUtil;
import com.valnetec.yunpian.app.util.TaskUtil;
import com.valnetec.yunpian.app.view.swipeback.SwipeBackLayout;

public class BaseActivity extends AppCompatActivity implements LoadingFailed.OnReLoadDataListener {

	protected LoadingFailed mLoadingFailed;

	private boolean mIsActive = false;

	private LoadingDialog mLoadingDialog;
	protected int mIdentifier;

	private LayoutInflater mInflater;

	private SwipeBackLayout mSwipeBack;

	/**
	 * Millisecond stamps; appIntoBackTime stays 0 until this activity has seen the app go to
	 * background.
	 */
	private long appIntoBackTime;
	private long appIntoForeTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		mIdentifier = IdentifyUtil.getIdentifier();
		mSwipeBack = (SwipeBackLayout) mInflater.inflate(R.layout.swipe_layout, null, false);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The reload panel is bound here, so subclasses must pass a layout id; a layout without
		// llLoadingFailed gives an inert panel.
		mLoadingFailed = new LoadingFailed(findViewById(R.id.llLoadingFailed), this);
	}

	protected void showLoadingDialog(int tipInfoResId) {
		this.showLoadingDialog(getResources().getString(tipInfoResId));
	}

	protected void showLoadingDialog(String tipInfo) {
		// An earlier dialog is dismissed first, so at most one is held; onPause dismisses it too.
		hideLoadingDialog();
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCancelable(true);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mLoadingDialog.show();
		mLoadingDialog.setTipInfo(tipInfo);
	}

	protected void hideLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	protected void showLoadingProgress() {
		findViewById(R.id.pbLoading).setVisibility(View.VISIBLE);
	}

	protected void hideLoadingProgress() {
		findViewById(R.id.pbLoading).setVisibility(View.GONE);
	}

	/**
	 * Empty default; subclasses override it to refetch when the reload image is tapped.
	 */
	@Override
	public void reLoadData() {
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		// mIsActive is false before the first resume and after the app went to background, so only
		// those resumes open a foreground interval.
		if(!mIsActive){
			appIntoForeTime = System.currentTimeMillis();
			recordAppInBackTime();
			mIsActive = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		hideLoadingDialog();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The activity is no longer visible (it is now "stopped")
		mIsActive = TaskUtil.isAppOnForeground();

		if(!mIsActive){
			// The stamp is taken before recordAppInForeTime reads it.
			appIntoBackTime = System.currentTimeMillis();
			recordAppInForeTime();
		}
	}

	private void recordAppInBackTime() {
		if(appIntoBackTime != 0){
			// Integer division truncates, e.g. 330000 ms in background records 5 minutes.
			int minutes = (int) ((appIntoForeTime-appIntoBackTime)/(1000*60));
			UserBehaviorCountManager.getInstance().recordAppInBackTime(minutes);
		}
	}

	private void recordAppInForeTime() {
		int minutes = (int) ((appIntoBackTime-appIntoForeTime)/(1000*60));
		UserBehaviorCountManager.getInstance().recordAppInForeTime(minutes);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// This ID represents the Home or Up button.
	        this.finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	long lastClickTime;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A down within 200 ms of the last accepted one is consumed, so its gesture never reaches
		// the views. E.g. with downs at 1000, 1150 and 1250 ms, the second is dropped and the
		// third passes, because lastClickTime moves only on accepted downs.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (isFastDoubleClick()) {
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (timeD <= 200 && timeD > 0) {
			return true;
		} else {
			lastClickTime = time;
			return false;
		}
	}

    public SwipeBackLayout getSwipeBack() {
        return mSwipeBack;
    }
}
