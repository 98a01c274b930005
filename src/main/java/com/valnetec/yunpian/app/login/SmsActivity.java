/*
 * First step of SMS login: one mobile field is checked and passed to VerifyActivity with
 * verify_type 2. A MyTextWatcher over a one-element list keeps the Next button clickable only
 * while the field is non-blank. onSendVerifyCodeFinish opens the same screen and also passes the
 * received code.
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
import android.widget.Toast;

import com.cengalabs.flatui.views.FlatButton;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.network.RemoteRequestClient;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.ArrayList;

public class SmsActivity extends ActionBarActivity implements RemoteRequestClient.OnSendVerifyCodeListener {
	
	private EditText mEditMobile;
	private String mRawMobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms);
		
		mEditMobile = (EditText)findViewById(R.id.edit_sms_mobile);
		mEditMobile.setOnFocusChangeListener(CommonUtil.myOnFocusChangeListener); 
		mEditMobile.addTextChangedListener(new PhoneNumberFormattingTextWatcher()); 
		
		FlatButton nextBtn = (FlatButton)findViewById(R.id.btn_next);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View mview) {
				if(_checkInput()){
					Intent verify = new Intent(getApplicationContext(), VerifyActivity.class);
					verify.putExtra("mobile", mRawMobile);
					// Type 2 marks SMS login; registration uses type 1.
					verify.putExtra("verify_type", 2);
					startActivity(verify);
				}
			}
		});
		
		// The watcher gets a list holding only this field, so the button depends on it alone.
		ArrayList<EditText> editTexts = new ArrayList<EditText>();
		editTexts.add(mEditMobile);
		
		TextWatcher textWatcher = new MyTextWatcher(editTexts, nextBtn);
		mEditMobile.addTextChangedListener(textWatcher);
	}
	
	/**
	 * Starts as valid and is cleared only when the stripped mobile fails CommonUtil.isMobile;
	 * there is no password on this screen.
	 */
	private boolean _checkInput(){
		boolean isValid = true;
		//电话检测
		mRawMobile = mEditMobile.getText().toString();
		String mobile = mRawMobile.replaceAll("\\s+", "");
		if(!CommonUtil.isMobile(mobile)){
			CommonUtil.requestFocus(mEditMobile);
			CommonUtil.showToast(R.string.mobile_error, Toast.LENGTH_LONG);
			isValid = false;
		}
		
		return isValid;
	}

	@Override
	public void onSendVerifyCodeFinish(String verifyCode) {
		// Same as the Next button path, plus the verification code.
		Intent verify = new Intent(getApplicationContext(), VerifyActivity.class);
		verify.putExtra("mobile", mRawMobile);
		verify.putExtra("verify_code", verifyCode);
		verify.putExtra("verify_type", 2);
		startActivity(verify);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
