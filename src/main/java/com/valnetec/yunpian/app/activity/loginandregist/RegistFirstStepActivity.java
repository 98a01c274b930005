/*
 * Collects a mobile number for registration, asks the server to pre-register it, and on success
 * opens the second step with the number and the resend countdown. reSendCodeTime is shared with
 * RegistSecondStepActivity: the second step returns the seconds remaining, and a Timer counts them
 * down here. Tapping Next again with the same number during that window skips sending a new code.
 * The value 60 means no countdown is running, and MyTimerTask resets to it at zero.
 */
package com.valnetec.yunpian.app.activity.loginandregist;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.mine.ProtocolAndPolicyActivity;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.dialog.LoadingDialog;
import com.valnetec.yunpian.app.network2.RemoteRequestClient;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册第一步：填写手机号
 * 
 *
 */
public class RegistFirstStepActivity extends BaseActivity implements
		RemoteRequestClient.OnSendVerifyCodeListener {
	/**
	 * Request code and extra key used in both directions with RegistSecondStepActivity.
	 */
	public static final int REQUEST_SECOND_STEP = 10;
	public static final String RE_SEND_VERIFY_CODE_TIME = "re_send_time";

	private static final int MOBILE_NOT_RIGHT = 1;
	private static final int MOBILE_EXISTED = 2;
	private static final int NET_WORK_ERROR = 4;

	private static final String TAG = RegistFirstStepActivity.class
			.getSimpleName();

	private Timer timer;

	private String mobile = "";
	private ImageView ivDelMobile; // 删除手机号按钮
	private TextView btnNext, tvProtocol, btnLogin;
	private EditText etInputMobile;
	private String oldMobile; // 上次成功发送验证码的手机号
	private LoadingDialog loadingDialog; // 加载进度提示框对象
	private TextView tvTipInfo; // 输入手机号时底部提示信息的展示view

	/**
	 * Seconds left in the resend countdown; 60 marks the idle state. It is written by both the
	 * Timer thread and the UI thread.
	 */
	private int reSendCodeTime = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_first_step);
		ToolBarUtil.setToolBar(this);
		init();
		setListener();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consume = false;
		if (item.getItemId() == android.R.id.home) {
			finish();
			consume = true;
		}
		// The home arrow closes this step; any other item goes to the superclass.
		return consume ? consume : super.onOptionsItemSelected(item);
	}

	@Override
	public void onSendVerifyCodeFinish(int result_code, String msg) {
		Log.d(TAG, "result_code" + result_code);
		// showDialog created the dialog before the request was made, so it exists here.
		loadingDialog.dismiss();
		if (result_code == 0) {
			// A new code was sent, so any countdown for an older number is stopped and the full 60
			// seconds is passed on. oldMobile records the number the code went to.
			stopTimerTask(); // 还原定时器
			reSendCodeTime = 60;
			oldMobile = mobile; // 把用户的新手机号赋值给oldMobile
			startNextStepActivity(false); // 启动下一步注册Activity
		} else {
			setTvTipShow(msg);
		}
	}

	/**
	 * 启动下一步注册Activity
	 */
	private void startNextStepActivity(boolean useOldMobile) {
		// True only when Next is tapped for the same number during a countdown. The two branches
		// differ only in which number they pass.
		if (useOldMobile) { // 是否沿用上次的手机号码
			Intent intent = new Intent(this, RegistSecondStepActivity.class);
			intent.putExtra(LoginActivity.ARG_ACCOUNT_NAME, oldMobile);
			intent.putExtra(RE_SEND_VERIFY_CODE_TIME, reSendCodeTime);
			startActivityForResult(intent, REQUEST_SECOND_STEP);
		} else {
			Intent intent = new Intent(this, RegistSecondStepActivity.class);
			intent.putExtra(LoginActivity.ARG_ACCOUNT_NAME, mobile);
			intent.putExtra(RE_SEND_VERIFY_CODE_TIME, reSendCodeTime);
			startActivityForResult(intent, REQUEST_SECOND_STEP);
		}
	}

	// 由下个Activity返回下来的值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SECOND_STEP) {
			try {
				// If the second step returns no data, this call throws and the catch leaves the
				// countdown stopped. Otherwise counting resumes from the returned value, so 42
				// goes on to 41, then 40, and so on, once per second.
				reSendCodeTime = data.getIntExtra(RE_SEND_VERIFY_CODE_TIME, 60);
				startTimerTask();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 开启定时器实现60秒时间控制
	 */
	private void startTimerTask() {
		// The Timer is reused across returns; each call schedules one more task on it, with its
		// first tick one second later.
		if (timer == null) {
			timer = new Timer();
		}
		MyTimerTask task = new MyTimerTask();
		timer.schedule(task, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		stopTimerTask();
		super.onDestroy();
	}

	/**
	 * 停止定时器
	 */
	private void stopTimerTask() {
		if (timer != null) {
			// Cancelling discards every scheduled task. Nulling the field lets startTimerTask
			// build a fresh Timer, since a cancelled Timer cannot schedule again.
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 初始化各个控件
	 */
	private void init() {
		etInputMobile = (EditText) findViewById(R.id.etInputMobile);
		tvProtocol = (TextView) findViewById(R.id.tvProtocol);
		btnLogin = (TextView) findViewById(R.id.tvLogin);
		ivDelMobile = (ImageView) findViewById(R.id.ivDelMobile);
		btnNext = (TextView) findViewById(R.id.btnNext);

		tvTipInfo = (TextView) findViewById(R.id.tvTipInfo);
	}

	/**
	 * 设置各个控件事件监听
	 */
	private void setListener() {
		// 登录事件监听
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegistFirstStepActivity.this,
						LoginActivity.class);
				// Clears any activities above an existing LoginActivity in the task before this
				// one finishes.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		// 手机号输入框文本监听事件
		etInputMobile.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Next stays disabled until the trimmed text has at least 11 characters: 10 digits
				// keep it off and an 11th enables it. Length is the only check here.
				mobile = etInputMobile.getText().toString().trim();
				if (mobile.length() > 0) {
					ivDelMobile.setVisibility(View.VISIBLE);
					if (mobile.length() < 11) {
						setNextBtnEnable(false);
					} else {
						setNextBtnEnable(true);
					}
				} else {
					ivDelMobile.setVisibility(View.GONE);
					setNextBtnEnable(false);
				}

			}
		});
		// 清除手机号按钮
		ivDelMobile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setText fires the watcher, which also disables Next.
				etInputMobile.setText("");
				mobile = "";
				ivDelMobile.setVisibility(View.GONE);
			}
		});

		tvProtocol.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(RegistFirstStepActivity.this,
						ProtocolAndPolicyActivity.class);
				startActivity(i);
			}
		});

		// 获取验证码按钮监听
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "resendcodetime:" + reSendCodeTime);
				// The same number with a countdown strictly between 0 and 60 reopens the second
				// step without a request, passing oldMobile and the seconds left, for example 30.
				// Any other case sends a new request.
				if (oldMobile != null && oldMobile.equals(mobile)
						&& reSendCodeTime != 60 && reSendCodeTime != 0) { // 手机号未改变且重发倒计时未结束，不再次发送验证码，直接进入下一步
					startNextStepActivity(true);
				} else {
					showDialog();
					sendVerifyCode();
				}
			}
		});
	}

	/**
	 * 设置下一步按钮是否可用
	 * 
	 * @param flag
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setNextBtnEnable(boolean flag) {
		// setBackground needs API 16, hence the Jelly Bean target.
		if (flag) {
			btnNext.setEnabled(true);
			btnNext.setBackground(getResources().getDrawable(
					R.drawable.bg_btn_green_enable));
		} else {
			btnNext.setEnabled(false);
			btnNext.setBackground(getResources().getDrawable(
					R.drawable.bg_btn_green_not_enable));
		}
	}

	/**
	 * 展示加载对话框
	 */
	private void showDialog() {
		// Created on first use and reused for later attempts; touching outside it cannot dismiss
		// it.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.show();
		loadingDialog.setTipInfo("正在验证手机号");
		loadingDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 显示提示信息
	 * 
	 * @param tipText 提示文本
	 */
	private void setTvTipShow(String tipText) {
		CommonUtil.showToast(tipText, Toast.LENGTH_SHORT);
	}

	/**
	 * 开启手机号验证
	 */
	private void sendVerifyCode() {
		 // The result arrives in onSendVerifyCodeFinish, because this activity is passed in as the
		 // listener.
		 RemoteRequestClient.preRegister(mobile, this);
	}

	/**
	 * 自定义的定时器任务类
	 * 
	 *
	 */
	private class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer's thread once per second. At zero it restores the idle value 60
			// and cancels only this task, leaving the Timer itself alive.
			--reSendCodeTime;
			if (reSendCodeTime <= 0) {
				reSendCodeTime = 60;
				this.cancel();
			}
		}

	}

}
