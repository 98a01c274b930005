/*
 * Sends login credentials through a Retrofit call and routes the server's answer to a registered
 * OnLoginListener, and shows warning dialogs for failed logins and forced-logout reasons. login
 * returns at once; the result arrives later through the enqueued callback. With no login listener
 * set, a successful response is neither reported nor acted on, so the current user is not saved
 * and sync is not started. One dialog field is shared by the failed-login dialog and the exception
 * dialog, so showExceptionDialog and hideExceptionDialog dismiss whichever one was shown last.
 */
package com.valnetec.yunpian.app.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.dialog.WarnTipDialog;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.RequestBuilder;
import com.valnetec.yunpian.app.network2.RequestCallBack;
import com.valnetec.yunpian.app.network2.RequestInterface;
import com.valnetec.yunpian.app.sync.LoginSyncService;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class LoginManager {

	private final static String TAG =LoginManager.class.getSimpleName();

	/**
	 * The same literal is compared in showExceptionDialog to pick the account-exception message.
	 */
	public static String ACCOUNT_EXCEPTION="account_exception" ;

	private Context mCtx ;

	private WarnTipDialog mDialog ;
	private OnCheckListener mCheckNameListener ;
	private OnCheckListener mCheckPasswdListener ;
	private OnLoginListener mLoginListener ;


	public interface OnLoginListener {
		public void sucess(int uid,String eid,int cardIntegrity,long loginServerTimestamp,String token,int tokenExpireTime) ;
		public void notRegisted() ;
		public void passwdError() ;
		public void netWorkFail();
	}

	public interface OnCheckListener {
		void success();
		void fail();
	}

	public LoginManager(Context ctx) {
		mCtx = ctx ;

	}

	public void setNameCheckListener(OnCheckListener listener) {
		mCheckNameListener = listener ;
	}
	public void setPasswdCheckListener(OnCheckListener listener) {
		mCheckPasswdListener = listener ;
	}

	public void setLoginListener(OnLoginListener listener) {
		mLoginListener = listener ;
	}

	public boolean login(String account,String passwd) {

		RequestCallBack<ResponseBean.LoginResult> cb = new RequestCallBack<ResponseBean.LoginResult>(){

			@Override
			public void onSuccess(Call<ResponseBean.LoginResult> call, Response<ResponseBean.LoginResult> response) {
				Log.i(TAG,"onSuccess : "+response.body().eid) ;
				// Everything below, including saving the user and starting sync, runs only when a
				// login listener is registered.
				if(mLoginListener != null) {
					ResponseBean.LoginResult loginResult = response.body() ;
					// Code 0 means success: the listener is told first, then the account is
					// flagged, the user is saved and the sync service is started; codes other than
					// 0, ERROR_PASSWORD and NOT_REGISTERED are ignored.
					if(loginResult.result_code == 0) {
						mLoginListener.sucess(loginResult.uid,loginResult.eid,loginResult.card_integrity,loginResult.login_server_timestamp,loginResult.token, loginResult.token_expire_time);
						YunPianApplication.getApplication().getAccount().setKeyIsReconstructedVersion();

						// 保存当前用户
						loginResult.user.persist();
						// 启动同步服务
						LoginSyncService.startActionSync(mCtx);
					}else if(ResponseBean.LoginResult.ERROR_PASSWORD == loginResult.result_code) {
						Log.d(TAG, "loginResult.result_code = " + loginResult.result_code);
						showCheckFailedDialog();
						mLoginListener.passwdError();
					} else if(ResponseBean.LoginResult.NOT_REGISTERED == loginResult.result_code) {
						showCheckFailedDialog();
						mLoginListener.notRegisted();
					}
				}
			}

			@Override
			public void onFail(Call<ResponseBean.LoginResult> call, Throwable t) {
				// The network-error toast is shown even when no listener is registered.
				CommonUtil.showToast(R.string.network_error,Toast.LENGTH_SHORT);
				if(mLoginListener != null) {
					mLoginListener.netWorkFail();
				}
			}

		};

		RequestInterface.AuthInterface authInterface = RequestBuilder.getInstance().build(RequestInterface.AuthInterface.class) ;
		HashMap<String,Object> paraMap = new HashMap<String,Object>() ;
		// All whitespace is removed from the account, so "138 0013 8000" is sent as "13800138000".
		paraMap.put("username", account.replaceAll("\\s+", "")) ;
		// The password is sent only after being hashed by CommonUtil.md5 with a length argument of
		// 32, never as entered.
		paraMap.put("password", CommonUtil.md5(passwd, 32)) ;
		Call<ResponseBean.LoginResult> call = authInterface.login(RequestBuilder.getInstance().buildBody(paraMap)) ;
		// enqueue runs the request in the background; on Android, Retrofit delivers the callbacks
		// on the main thread by default.
		call.enqueue(cb);

		// Always true; it only means the request was queued, not that login worked.
		return true ;
	}

	public boolean isLoginBtnEnable(String mobile,String password ) {
		// The mobile value needs at least 11 characters and the password must be non-empty, so a
		// 10-character number disables the button.
		return mobile!= null && password != null
				&& mobile.length() >= 11 && !TextUtils.isEmpty(password);
	}

	public void showCheckFailedDialog() {
		// The new dialog replaces the reference in mDialog, so a later hide or exception dialog
		// dismisses this one.
		mDialog = WarnTipDialog.showDialog(mCtx);
		mDialog.setTitle("登录失败");
		mDialog.setDescription("用户名或者密码错误");
		mDialog.show();
	}


	public String checkAccountException(Intent intent) {
		// Returns null when the intent has no extras or no "logout_reason" entry.
		String reason = null;
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return reason;
		}

		reason = bundle.getString("logout_reason");
		return reason;
	}

	public void showExceptionDialog(Context ctx,String exception) {
		String reason = exception;
		// exception must be non-null; the three known keys map to string resources, and any other
		// text is shown as given.
		if (exception.equals("account_exception")) {
			reason = ctx.getResources().getString(R.string.account_exception);
		} else if (exception.equals("double_login")) {
			reason = ctx.getResources().getString(R.string.double_login);
		} else if (exception.equals("token_invalid")) {
			reason = ctx.getResources().getString(R.string.token_invalid);
		}
		// Any dialog already shown is dismissed first, so only one stays on screen.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		mDialog = WarnTipDialog.showDialog(ctx, reason);
	}

	public void hideExceptionDialog() {
		if(mDialog != null) {
			mDialog.dismiss();
		}
		// Clearing the field makes repeated calls harmless.
		mDialog = null ;
	}



}
