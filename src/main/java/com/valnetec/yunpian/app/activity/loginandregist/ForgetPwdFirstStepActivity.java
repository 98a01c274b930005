/*
 * First step of password recovery. The user enters a mobile number, optionally pre-filled from the
 * "mobile" intent extra, and Next sends it through RemoteRequestClient.preRetrivePwd with this
 * activity as listener. The Next button and the clear icon follow whether the trimmed input is
 * empty. onSendVerifyCodeFinish then opens ForgetPwdSecondStepActivity with the number on result
 * 0, or toasts the failure.
 */
package com.valnetec.yunpian.app.activity.loginandregist;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.dialog.LoadingDialog;
import com.valnetec.yunpian.app.network2.RemoteRequestClient;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

public class ForgetPwdFirstStepActivity extends BaseActivity implements RemoteRequestClient.OnSendVerifyCodeListener{
	private ImageView ivDelMobile;
	private TextView btnNext;
	private String mobile;
	private EditText etInputMobile;
	
	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd_first_step);
		ToolBarUtil.setToolBar(this);
		init();
		setListener();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			ForgetPwdFirstStepActivity.this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void init() {
		etInputMobile = (EditText) findViewById(R.id.etInputMobile);
		ivDelMobile = (ImageView) findViewById(R.id.ivDelMobile);
		btnNext = (TextView) findViewById(R.id.btnNext);
		mobile = getIntent().getStringExtra("mobile");
		// A pre-filled number puts the cursor at its end and enables Next and the clear icon here,
		// because the watcher is not attached yet when setText runs.
		if (mobile != null && !"".equals(mobile)) {
			etInputMobile.setText(mobile);
			etInputMobile.setSelection(mobile.length());
			setBtnEnable(true);
			ivDelMobile.setVisibility(View.VISIBLE);
		}
	}
	private void setListener() {
		etInputMobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				mobile = etInputMobile.getText().toString().trim();
				// Text of only spaces trims to empty, hiding the clear icon and disabling Next;
				// any non-empty trimmed text enables it.
				if (!TextUtils.isEmpty(mobile)) {
					ivDelMobile.setVisibility(View.VISIBLE);
					if (mobile.length() > 0) {
						setBtnEnable(true);
					} else {
						setBtnEnable(false);
					}
				} else {
					ivDelMobile.setVisibility(View.GONE);
					setBtnEnable(false);
				}
				
			}
		});
		ivDelMobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text also fires the watcher, which disables Next.
				etInputMobile.setText("");
				mobile = "";
				ivDelMobile.setVisibility(View.GONE);
			}
		});
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
				RemoteRequestClient.preRetrivePwd(mobile, ForgetPwdFirstStepActivity.this);
			}
		});
	}
	
	/**
	 * View.setBackground exists only from API 16, hence the target annotation; the button's
	 * drawable is swapped along with its enabled state.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setBtnEnable (boolean enable) {
		if (enable) {
			btnNext.setEnabled(true);
			btnNext.setBackground(getResources().getDrawable(R.drawable.bg_btn_green_enable));
		} else {
			btnNext.setEnabled(false);
			btnNext.setBackground(getResources().getDrawable(R.drawable.bg_btn_green_not_enable));
		}
	}
	
	private void showDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.show();
		loadingDialog.setTipInfo("正在验证手机号");
		loadingDialog.setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void onSendVerifyCodeFinish(int resultCode, String msg) {
		// Code 0 opens the second step with the number and keeps this screen on the back stack.
		// Code 1 first toasts "not registered", then toasts the server message, or a network-error
		// text if that message is empty. Code 2 toasts "not registered", and any other code toasts
		// the network error.
		loadingDialog.dismiss();
		if (resultCode == 0) {
			Intent intent = new Intent(ForgetPwdFirstStepActivity.this, ForgetPwdSecondStepActivity.class);
			intent.putExtra("mobile", mobile);
			startActivity(intent);
		} else if (resultCode == 1) {
			setTvTipShow("该手机号未注册");
			if (TextUtils.isEmpty(msg)) {
				setTvTipShow("网络错误，无法发送验证码");
			} else {
				setTvTipShow(msg);
			}
		} else if (resultCode == 2){
			setTvTipShow("该手机号未注册");
			return;
		} else {
			setTvTipShow("网络错误，无法发送验证码");
		}
	}

	/**
	 * Despite its name, this shows a short toast through CommonUtil rather than setting any view.
	 */
	private void setTvTipShow(String tipText) {
		CommonUtil.showToast(tipText, Toast.LENGTH_SHORT);
	}
}
