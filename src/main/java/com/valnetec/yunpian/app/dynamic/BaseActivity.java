/*
 * Base screen that locks portrait orientation and places each subclass's layout inside a shared
 * frame with a toolbar. The toolbar has a title, a back image, a message icon and a right-hand
 * button. The content_fl FrameLayout holds the subclass content at index 0, with a progress
 * overlay and a load-failed overlay stacked above it. Both overlays are created lazily on first
 * show and then reused. A loading dialog is likewise built once and reused. The reload button on
 * the failed view calls onReload, which subclasses may override. A SwipeBackLayout is inflated
 * here but only handed out through getSwipeBack.
 */
package com.valnetec.yunpian.app.dynamic;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.dynamic.view.LoadFailedView;
import com.valnetec.yunpian.app.dynamic.view.LoadProgressView;
import com.valnetec.yunpian.app.view.swipeback.SwipeBackLayout;

public class BaseActivity extends ActionBarActivity{
	private FrameLayout mContentView;

	private LoadFailedView mLoadFailedView;

	private LoadProgressView mProgressView;

	private TextView mProgreessDialogMessage;
	
	private Dialog mDialog;
	
	private SwipeBackLayout mSwipeBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// super is used because this class's own setContentView overrides redirect into
		// mContentView, which does not exist yet at this point.
		super.setContentView(R.layout.base_layout);
		// The swipe layout is inflated without a parent and is not attached to any view here.
		mSwipeBack = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.swipe_layout, null, false);
		// mContentView is set here, and the setContentView overrides below depend on it, so they
		// only work after super.onCreate has run.
		initView();
	}

	private void initView() {
		mContentView = (FrameLayout) findViewById(R.id.content_fl);

		findViewById(R.id.ivReturn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue;

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				retValue = true;
				break;
			default:
				retValue = super.onOptionsItemSelected(item);
				break;
		}

		return retValue;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected void initLoadFailView(FrameLayout contentView){
		mLoadFailedView = new LoadFailedView(this);
		mLoadFailedView.setReloadListener(new LoadFailedView.ReloadListener() {
			@Override
			public void onRefreshClick(View view) {
				BaseActivity.this.onReload();
			}
		});
		mLoadFailedView.addToParent(contentView, true);
	}
	
	protected void initProgressView(FrameLayout contentView){
		mProgressView = new LoadProgressView(this);
		mProgressView.addToParent(contentView, true);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with a null parent drops the root's XML layout params; the View overload then
		// gives it MATCH_PARENT in both directions.
		setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
	}

	/***
	 * 设置主要内容的布局
	 */
	@Override
	public void setContentView(View view){
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// Inserting at index 0 keeps content beneath any overlays added later, since FrameLayout
		// draws later children on top.
		mContentView.addView(view, 0, params);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// With content plus both overlays (3 children), the old content at index 0 is removed
		// before the new view takes its place. With fewer children, nothing is removed.
		if (mContentView.getChildCount() >= 3) {
			mContentView.removeViewAt(0);
		}
		mContentView.addView(view, 0, params);
	}
	
	public void showHead(){
		findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
	}
	
	public void hideHead(){
		findViewById(R.id.toolbar).setVisibility(View.GONE);
	}
	
	public void setTitle(String title){
		TextView center = (TextView)findViewById(R.id.tvTitle);
		center.setText(title);
	}

	@Override
	public void setTitle(int resId) {
		String title = getString(resId);
		// An empty string leaves the current title untouched.
		if(!TextUtils.isEmpty(title)){
			TextView center = (TextView)findViewById(R.id.tvTitle);
			center.setText(title);
		}
	}

	public ImageView showLeftTextView(String text){
		// Returns the back button view so the caller can adjust it.
		return (ImageView)findViewById(R.id.ivReturn);
	}

	public void showMessageIcon(){
		findViewById(R.id.message_icon).setVisibility(View.VISIBLE);
	}

	public void hideMessageIcon(){
		findViewById(R.id.message_icon).setVisibility(View.GONE);
	}

	public TextView showRightTextView(int drawableId){
		TextView right = (TextView)findViewById(R.id.tvRightBtn);
		right.setBackgroundResource(drawableId);
		right.setVisibility(View.VISIBLE);
		return right;
	}

	public TextView showRightTextView(String text){
		TextView right = (TextView)findViewById(R.id.tvRightBtn);
		right.setText(text);
		right.setVisibility(View.VISIBLE);
		return right;
	}
	
	public void hideRightTextView(){
		TextView right = (TextView)findViewById(R.id.tvRightBtn);
		right.setVisibility(View.GONE);
	}
	
	public void showProgress(){
		// Created once. Later calls reuse the same view and container.
		if(mProgressView == null){
			initProgressView(mContentView);
		}
		mProgressView.show();
	}
	
	public void showProgress(int containerId){
		if(mProgressView == null){
			// The container id is looked up inside mContentView only on the first call. Once the
			// view exists, other ids passed later have no effect.
			FrameLayout contentView = (FrameLayout)mContentView.findViewById(containerId);
			initProgressView(contentView);
		}
		mProgressView.show();
	}
	
	public void dismissProgress(){
		if(mProgressView != null){
			mProgressView.dismiss();
		}
	}
	
	public void showLoadFialedView(){
		if(mLoadFailedView == null){
			initLoadFailView(mContentView);
		}
		mLoadFailedView.show();
	}
	
	public void showLoadFialedView(int containerId){
		if(mLoadFailedView == null) {
			FrameLayout contentView = (FrameLayout)mContentView.findViewById(containerId);
			initLoadFailView(contentView);
		}
		mLoadFailedView.show();
	}
	
	public void dismissLoadFailedView(){
		if(mLoadFailedView != null){
			mLoadFailedView.dismiss();
		}
	}
	
	public boolean isLoadFailed(){
		// Reports false until the failed view has been created at least once.
		if(mLoadFailedView == null){
			return false;
		}else{
			return mLoadFailedView.isShow();
		}
	}
	
	public boolean isLoading(){
		if(mProgressView == null){
			return false;
		}else{
			return mProgressView.isShow();
		}
	}

	public void showProgressDialog(){
		showProgressDialog("加载中...");
	}
	
	public void showProgressDialog(String message){
		// The dialog and its label are built on the first call, so only the message text changes
		// on later calls.
		Dialog dialog = initProgressDialog();
		mProgreessDialogMessage.setText(message);
		dialog.show();
	}
	
	public void dismissProgressDialog(){
		if(mDialog != null){
			mDialog.dismiss();
		}
	}
	
	private Dialog initProgressDialog(){
		if(mDialog == null){
			mDialog = new Dialog(this, R.style.loading_dialog);
	        View view = LayoutInflater.from(this).inflate(R.layout.loadingdialog, null);  
			mProgreessDialogMessage = (TextView)view.findViewById(R.id.loadingdialog_message);
	        mDialog.setContentView(view);
	        // Only touches outside the dialog are blocked from dismissing it; cancelability is not
	        // changed otherwise.
	        mDialog.setCanceledOnTouchOutside(false);
		}
		return mDialog;
	}
	
	public void onReload(){
		// The progress overlay is shown before the failed overlay is dismissed, so the screen
		// never sits with neither overlay visible between the two calls.
		showProgress();
		dismissLoadFailedView();
	}
	
	public SwipeBackLayout getSwipeBack(){
		return mSwipeBack;
	}
}
