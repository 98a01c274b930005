/*
 * Decides where the app goes at launch. A logged-in account with an incomplete card goes to the
 * info form. Any other logged-in account starts the IM stack, logs in and opens the main screen
 * after a delay. A logged-out user sees the slide pages on first launch and the login screen
 * otherwise. The activity is also the IM login callback, so onError and onSuccess run after
 * ImManager.login, and each nav method finishes the splash so Back cannot return to it.
 */
package com.valnetec.yunpian.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.valnetec.yunpian.app.account.Account;
import com.valnetec.yunpian.app.account.AccountManager;
import com.valnetec.yunpian.app.activity.loginandregist.FillMyInfoActivity;
import com.valnetec.yunpian.app.activity.loginandregist.LoginActivity;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.controller.LoginManager;
import com.valnetec.yunpian.app.tim.ImManager;
import com.valnetec.yunpian.app.tim.presentation.business.InitBusiness;
import com.valnetec.yunpian.app.tim.presentation.event.RefreshEvent;
import com.valnetec.yunpian.app.util.AppUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.tencent.TIMCallBack;
import com.tencent.TIMLogLevel;

/**
 * 首次启动界面
 */
public class SplashActivity extends BaseActivity implements TIMCallBack {

	public static final String ARG_IS_DELAY = "ARG_IS_DELAY";
	private String TAG = "SplashActivity";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// Only the value CARD_INTEGRITY_NO sends the user to the form; any other integrity value
		// counts as complete and continues to init.
		if (YunPianApplication.getApplication().getAccount().isLoggedIn()) {
			Account account = YunPianApplication.getApplication().getAccount();
			int iscardIntegrity = account.getCardIntegrity();
			Log.i(TAG, "iscardIntegrity : " + iscardIntegrity);
			if (iscardIntegrity == Account.CARD_INTEGRITY_NO) {
				navToFillInfo();
			} else {
				init();
			}
			
		} else {
			if (AppUtil.isFirstLogin()) {
				navToSlide();
			}
			else{
				// LoginActivity shows the logout reason from the extras navToLogin() passes on.
				navToLogin();
			}
		}
    }
    
    /**
     * Asks LoginManager for an account-exception message carried in the launching intent and shows
     * it in a dialog only when it is non-empty; any exception is logged and swallowed.
     */
    private void showLogouReason() {
    	try{
    		LoginManager manage = new LoginManager(this);
            String msg = manage.checkAccountException(getIntent());
            if(!TextUtils.isEmpty(msg)) {
                manage.showExceptionDialog(this, msg);
            }
    	}catch(Exception e) {
    		LogUtil.e(e.getMessage());
    	}
	}

	/**
	 * The IM SDK is set up by InitBusiness before ImManager.login uses it, and the RefreshEvent
	 * singleton is created first. Navigation to home is scheduled straight away and does not wait
	 * for the login callback.
	 */
	private void init() {
		InitBusiness.start(getApplicationContext(), TIMLogLevel.DEBUG.ordinal());
		RefreshEvent.getInstance();
		ImManager.login(this);
		start();
	}

	@Override
	public void onError(int code, String desc) {
		Log.e(TAG, "login error : code " + code + " " + desc);
		// Only code 6208, logged here as an IM kick-out, logs the local account out; every other
		// code is only logged.
		switch (code) {
			case 6208:
				LogUtil.d("logout because im kickout");
				AccountManager.logout(YunPianApplication.getApplication().getAccount(), "");
				break;
		}
	}

	@Override
	public void onSuccess() {
		Log.d(TAG, "im login success");
		ImManager.onloginSuccess();
	}

	/**
	 * The delay defaults to 1000 ms. When extras exist, ARG_IS_DELAY true keeps 1000 ms, while
	 * false or a missing key gives 0. For example, an intent with no extras waits one second, but
	 * one with extras and no flag opens home at once.
	 */
	private void start() {
    	int delay_time = 1000;
	    Bundle extras = getIntent().getExtras();
	    if(extras != null) {
	    	boolean is_delay = extras.getBoolean(ARG_IS_DELAY);
	    	if(is_delay)
	        	delay_time = 1000;
	    	else 
	    		delay_time = 0;
	    }

	    // The Handler uses the looper of the thread running onCreate, the main thread, so
	    // navToHome runs on the UI thread.
	    Handler handler = new Handler();
	    handler.postDelayed(new Runnable() {

	        @Override
	        public void run() {
	            navToHome();
	        }
	    }, delay_time);
    }

    private void navToHome() {
    	Intent intent = new Intent(this, MainActivity.class);
    	// NEW_TASK together with CLEAR_TASK empties the existing task so MainActivity becomes its
    	// root and Back leaves the app.
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

	private void navToLogin() {
		// A splash started without extras gives the login intent none.
		Bundle bundle = this.getIntent().getExtras();
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		if(bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
		finish();
	}
	
	private void navToSlide() {
		Intent intent =  new Intent(this, SlideActivity.class);
		startActivity(intent);
		finish();
	}
    
	private void navToFillInfo() {
    	Intent intent = new Intent(this, FillMyInfoActivity.class);
        startActivity(intent);
        finish();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The JPush hooks are paired, with resume after super and pause before super.
		JPushInterface.onResume(this);
	}

	@Override
	public void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
