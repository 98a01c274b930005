/*
 * Collects a mobile number and password, checks them, and sends a login request whose result code
 * leads to the splash screen, a wrong-password dialog or a not-registered dialog. A shared
 * MyTextWatcher keeps the login button clickable only while both fields hold non-blank text. Each
 * dialog carries a request code, and onPositiveButtonClicked uses it to open SmsActivity or
 * RegisterActivity. _checkInput must run before the request is built, because it fills mRawMobile
 * and mPassword, which both the request and the callback read.
 */
package com.valnetec.yunpian.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cengalabs.flatui.views.FlatButton;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.dialog.LoadingDialog;
import com.valnetec.yunpian.app.network.BaseApiService;
import com.valnetec.yunpian.app.network.RemoteApiService;
import com.valnetec.yunpian.app.network.RequestCallBack;
import com.valnetec.yunpian.app.util.CommonUtil;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends ActionBarActivity implements ISimpleDialogListener {
	private static final String TAG = "LoginActivity";
	/**
	 * Request codes tag each dialog so onPositiveButtonClicked can tell which one was answered;
	 * the SMS prompt and the login-failure dialog lead to the same screen.
	 */
	private static final int DLG_REQUEST_SEND_SMS = 0;
	private static final int DLG_REQUEST_REGISTER = 1;
	private static final int DLG_LOGIN_FAIL = 2;
	
	private EditText mEditMobile;
	private EditText mEditPassword;
	/**
	 * Mobile text exactly as shown, including any separators PhoneNumberFormattingTextWatcher
	 * inserted; whitespace is stripped before validation and before sending.
	 */
	private String mRawMobile;
	/**
	 * Trimmed password, assigned by _checkInput only after the mobile number has passed its check.
	 */
	private String mPassword;
	private FlatButton loginBtn;
	/**
	 * A new dialog is built for each login attempt; the request callback dismisses it on success
	 * and on failure.
	 */
	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		mEditMobile = (EditText)findViewById(R.id.edit_login_mobile);
		mEditMobile.setOnFocusChangeListener(CommonUtil.myOnFocusChangeListener); 
		mEditMobile.addTextChangedListener(new PhoneNumberFormattingTextWatcher()); 
		mEditPassword = (EditText)findViewById(R.id.edit_login_password);
		mEditPassword.setOnFocusChangeListener(CommonUtil.myOnFocusChangeListener);
		loginBtn = (FlatButton)findViewById(R.id.btn_login);
		TextView smsLogin = (TextView)findViewById(R.id.sms_login);
		
		smsLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View mview) {
				SimpleDialogFragment.createBuilder(LoginActivity.this, getSupportFragmentManager())
				.setPositiveButtonText(R.string.sms_login_prompt)
				.setRequestCode(DLG_REQUEST_SEND_SMS)
				.show();
			}
		});
		
		ArrayList<EditText> editTexts = new ArrayList<EditText>();
		editTexts.add(mEditMobile);
		editTexts.add(mEditPassword);
		
		// One watcher instance is registered on both fields, so editing either one rechecks both.
		TextWatcher textWatcher = new MyTextWatcher(editTexts, loginBtn);
		mEditMobile.addTextChangedListener(textWatcher);
		mEditPassword.addTextChangedListener(textWatcher);
		
		loginBtn.setOnClickListener(new View.OnClickListener() {
			// Time of the last offline click, starting when the listener is created; used to
			// throttle the offline toast. Example: clicks 1500 ms, 1800 ms and 2900 ms after
			// creation show the toast at 1500 ms (gap 1500), not at 1800 ms (gap 300), and again
			// at 2900 ms (gap 1100), because every offline click moves the mark.
			long nowTime = System.currentTimeMillis();
			@Override
			public void onClick(final View mview) {
				if(_checkInput()){
					// The button stays disabled while a request is pending, which blocks duplicate
					// submissions; every exit path below enables it again.
					mview.setEnabled(false);
					if(!CommonUtil.isNetworkAvailable(LoginActivity.this,null)){
						long clickTime = System.currentTimeMillis();
						if(clickTime - nowTime > 1000){
							CommonUtil.showToast("网络不可用，请稍后再试！", Toast.LENGTH_SHORT);
						}
						nowTime = clickTime;
						mview.setEnabled(true);
						return;
					}
					// Removes the separators the formatting watcher added, e.g. "138 1234 5678"
					// becomes "13812345678".
					final String mobile = mRawMobile.replaceAll("\\s+", "");
					
					// Result code 0 stores the user and opens the splash screen, 1 shows the
					// wrong-password dialog, and 2 offers registration. Any other code shows
					// nothing, but it still dismisses the loading dialog and enables the button.
					Callback<BaseApiService.LoginResult> cb = new RequestCallBack<BaseApiService.LoginResult>(new Callback<BaseApiService.LoginResult>(){

						@Override
						public void success(BaseApiService.LoginResult loginResult,
								Response response) {
							loadingDialog.dismiss();
							if(loginResult.result_code == 0){
										
										// Saves the stripped mobile, the password and both ids
										// returned by the server.
										YunPianApplication.getApplication().getUser_2()
												.updateUserData(mobile, mPassword, loginResult.user_id, loginResult.external_user_id);
										
										CommonUtil.redirectToSplash(false, LoginActivity.this);						
							}else if(1 == loginResult.result_code){
								// Puts focus on the password field so the user can retype it after
								// closing the dialog.
								CommonUtil.requestFocus(mEditPassword);
								SimpleDialogFragment.createBuilder(LoginActivity.this, getSupportFragmentManager())
								.setRequestCode(DLG_LOGIN_FAIL)
								.setTitle(R.string.login_fail)
								.setMessage(R.string.login_error_passwd)
								.setPositiveButtonText(R.string.dialog_positive)
								.show();
							}else if(2 == loginResult.result_code){
								SimpleDialogFragment.createBuilder(LoginActivity.this, getSupportFragmentManager())
								.setMessage(R.string.not_registered)
								.setPositiveButtonText(R.string.dialog_positive)
								.setNegativeButtonText(R.string.dialog_negative)
								.setRequestCode(DLG_REQUEST_REGISTER)
								.show();
							}
							loadingDialog.dismiss();
							mview.setEnabled(true);
						}

						@Override
						public void failure(RetrofitError retrofitError) {
							// Network or HTTP failure: shows a toast and restores the button so
							// the user can retry.
							CommonUtil.showToast(R.string.network_error, Toast.LENGTH_SHORT);
							mview.setEnabled(true);
							loadingDialog.dismiss();
						}
					});
					
					// The loading dialog is assigned before login is called, so the field is
					// already set when the callback runs and dismisses it.
					loadingDialog = new LoadingDialog(LoginActivity.this);
					loadingDialog.show();
					loadingDialog.setCanceledOnTouchOutside(false);
					loadingDialog.setTipInfo(getResources().getString(R.string.login_ing));
					
					BaseApiService.AuthInterface authInterface = RemoteApiService.getAuthInterface();
					try {
						// Passing a Callback makes the Retrofit call asynchronous; the result
						// comes back through cb.
						authInterface.login(mobile, mPassword, cb);
					} catch (RetrofitError error) {
						if(error.isNetworkError()){
							
						}
					}
				}
			}
		});
		
	}
	
	//接收对话框事件
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Confirming the SMS prompt, or confirming after a wrong password, both move on to SMS
		// login.
		if (DLG_REQUEST_SEND_SMS == requestCode || DLG_LOGIN_FAIL == requestCode) {
			
			Intent sms = new Intent(getApplicationContext(), SmsActivity.class);
			startActivity(sms);
		}else if(DLG_REQUEST_REGISTER == requestCode){
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
		} 		
	}
	
	@Override
	public void onNegativeButtonClicked(int requestCode) {
		
	}
	
	/**
	 * Checks the mobile first and reads the password only if the mobile is valid, so mPassword
	 * keeps its earlier value when the mobile fails. A short password only moves focus here and
	 * shows no toast.
	 */
	private boolean _checkInput(){
		boolean isValid = false;
		
		mRawMobile = mEditMobile.getText().toString();
		String mobile = mRawMobile.replaceAll("\\s+", "");
		if(!CommonUtil.isMobile(mobile)){
			CommonUtil.requestFocus(mEditMobile);
			CommonUtil.showToast(R.string.mobile_error, Toast.LENGTH_LONG);
		}else{
			mPassword = mEditPassword.getText().toString().trim();
			if(!CommonUtil.checkPasswordLength(mPassword)){
				CommonUtil.requestFocus(mEditPassword);
			}else{
				isValid = true;
			}
		}
		
		return isValid;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu stays empty.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override  
	public void onPause(){
		super.onPause();
	}
}
