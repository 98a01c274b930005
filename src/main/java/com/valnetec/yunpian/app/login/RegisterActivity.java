/*
 * Registration form that collects a mobile number and password, checks them the same way the login
 * screen does, and hands them to VerifyActivity with verify_type 1. A shared MyTextWatcher keeps
 * the register button clickable only while both fields are non-blank. onSendVerifyCodeFinish opens
 * the same screen with the same extras plus the received code. The Up button closes the screen.
 */
package com.valnetec.yunpian.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cengalabs.flatui.views.FlatButton;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.network.RemoteRequestClient;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.ArrayList;

public class RegisterActivity extends ActionBarActivity implements RemoteRequestClient.OnSendVerifyCodeListener {
	private static final String TAG = RegisterActivity.class.getSimpleName();
	
	private EditText mEditMobile;
	private EditText mEditPassword;
	private String mRawMobile;
	private String mPassword;
	private FlatButton mRegisterBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){
			// The second argument is a mask, so home-as-up and the title are turned on and
			// show-home is cleared.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE,
					ActionBar.DISPLAY_SHOW_HOME|ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE);
		}
		
		mEditMobile = (EditText)findViewById(R.id.edit_register_mobile);
		mEditMobile.setOnFocusChangeListener(CommonUtil.myOnFocusChangeListener); 
		mEditMobile.addTextChangedListener(new PhoneNumberFormattingTextWatcher()); 
		mEditPassword = (EditText)findViewById(R.id.edit_register_password);
		mEditPassword.setOnFocusChangeListener(CommonUtil.myOnFocusChangeListener); 
		mRegisterBtn = (FlatButton)findViewById(R.id.btn_register);
		
		ArrayList<EditText> editTexts = new ArrayList<EditText>();
		editTexts.add(mEditMobile);
		editTexts.add(mEditPassword);
		
		TextWatcher textWatcher = new MyTextWatcher(editTexts, mRegisterBtn);
		mEditMobile.addTextChangedListener(textWatcher);
		mEditPassword.addTextChangedListener(textWatcher);
		
		TextView register_protocol = (TextView)findViewById(R.id.register_protocol);
		register_protocol.setMovementMethod(LinkMovementMethod.getInstance()); //使得超链接生效
		
		mRegisterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View mview) {
				if(_checkInput()){
					Intent verify = new Intent(getApplicationContext(), VerifyActivity.class);
					// The raw mobile, formatting separators included, is passed on, not the
					// stripped form used for validation.
					verify.putExtra("mobile", mRawMobile);
					verify.putExtra("password", mPassword);
					// Type 1 marks registration; SmsActivity sends type 2 for SMS login.
					verify.putExtra("verify_type", 1);
					startActivity(verify);
				}
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
		// The Up arrow finishes this activity, returning to the screen that opened it.
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result;
	}
	
	@Override
	public void onSendVerifyCodeFinish(String verifyCode) {
		Log.i(TAG, "verifyCode received");
		Intent verify = new Intent(getApplicationContext(), VerifyActivity.class);
		verify.putExtra("mobile", mRawMobile);
		verify.putExtra("password", mPassword);
		verify.putExtra("verify_code", verifyCode);
		verify.putExtra("verify_type", 1);
		startActivity(verify);
	}
	
	/**
	 * Same rules as the login check: the mobile is checked first, and the trimmed password is read
	 * only if the mobile is valid.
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
}
