/*
 * Runs the second step of password recovery. The user enters the SMS code and a new password
 * twice, and a valid form goes to the server to change the password. onCreate binds the views and
 * starts a one-second countdown on a Timer; its ticks are posted to a Handler that updates the
 * resend button on the main thread. It also registers an SMS receiver that fills the code field
 * automatically. Resend and submit go through RemoteRequestClient, whose listener callbacks close
 * the loading dialog and show a toast or the relogin dialog; onDestroy releases the Timer and the
 * receiver.
 */
package com.valnetec.yunpian.app.activity.loginandregist;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.dialog.LoadingDialog;
import com.valnetec.yunpian.app.dialog.TipDialog;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.RemoteRequestClient;
import com.valnetec.yunpian.app.receiver.SmsReceiver;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.SMSUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码第二步：输入正确的验证码和新密码
 */
public class ForgetPwdSecondStepActivity extends BaseActivity implements RemoteRequestClient.OnSendVerifyCodeListener
        ,RemoteRequestClient.OnChangePwdWithCodeListener, SmsReceiver.SmsReceiveListener{
    private static final String TAG = ForgetPwdSecondStepActivity.class.getSimpleName();

    private int userAbleInputCount = 2;

    private Button fbReSendVerifyCode; // 重新发送验证码

    private ImageView ivPwdError;
    private ImageView ivPwdConfError;

    private Timer timer;
	private TimerTask timerTask;
    /**
     * Seconds left before a resend is allowed. MyTimerTask decrements it on each tick, and
     * onSendVerifyCodeFinish resets it to 60.
     */
    private int reSendCodeTime = 60; // 倒计时60秒

    private String mobile; // 手机号
    /**
     * Code sent with the change request, set by the code field's watcher or by onSmsReceived.
     * Clearing the field only disables the submit button, so the last non-empty value stays here.
     */
    private String userInputVerifyCode; // 用户输入的验证码

    private EditText etInputVerifyCode; // 用户输入的验证码
    /**
     * Also handed to LoginActivity after a successful change.
     */
    private String inputPwd = ""; // 用户输入的密码
    private String inputPwdConf = ""; // 用户再次输入的密码
    private EditText etInputPwd; // 密码输入框
    private EditText etInputPwdConf; // 密码输入框
    private EditText etInputMobile;
    private TextView btnSubmit;

    private LoadingDialog loadingDialog;

    private SmsReceiver smsReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd_second_step);

        ToolBarUtil.setToolBar(this);

        init();
        setListener();

        // Registered after init so etInputVerifyCode exists before an incoming SMS can fill it.
        registerSMSObserver();
    }

    @Override
    public void onSendVerifyCodeFinish(int result_code, String msg) {
        // The dialog was opened by reSendVerifyCode just before the request, so it is not null
        // here.
        loadingDialog.dismiss();
        if (result_code == 0) { // 发送成功
            setTvTipShow("验证码已发送");
            // The countdown starts again: the running task is cancelled so only one counts down.
            fbReSendVerifyCode.setEnabled(false);
            reSendCodeTime = 60;
            timerTask.cancel();
            // A cancelled TimerTask cannot be scheduled again, so a fresh instance is needed; the
            // Timer itself keeps running.
            timerTask = new MyTimerTask();
            timer.schedule(timerTask, 1000, 1000);
        } else {
            setTvTipShow("网络错误，无法发送验证码");
        }
    }

    @Override
    public void onChangePwdFinish(ResponseBean.BaseResult result) {
        loadingDialog.dismiss();
        // A null result means no usable response. Code 0 is success, code 1 is a wrong
        // verification code (preferring the server's message), and any other code gets the generic
        // failure toast.
        if (result == null) {
            setTvTipShow("网络错误，修改密码失败");

        } else {
            if (result.result_code == 0) {
                showLoginTipDialog();

            } else if (result.result_code == 1) { // 验证码错误
                if (!TextUtils.isEmpty(result.result_msg)) {
                    setTvTipShow(result.result_msg);
                } else {
                    setTvTipShow("验证码错误");
                }
            } else {
                setTvTipShow("网络错误，修改密码失败");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this step.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return  super.onOptionsItemSelected(item);
    }

    private void init() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }


        ((TextView) findViewById(R.id.tvTopTip)).setText("验证码已发送到手机");
        etInputMobile = (EditText) findViewById(R.id.etInputVerifyCode);

        fbReSendVerifyCode = (Button) findViewById(R.id.fbReSendVerifyCode);

        // Phone number from the previous step's "mobile" extra. It is reused for resending, for
        // the change request and for the login screen.
        mobile = intent.getStringExtra("mobile");

        etInputVerifyCode = (EditText) findViewById(R.id.etInputVerifyCode);
        etInputPwd = (EditText) findViewById(R.id.etInputPwd);
        etInputPwdConf = (EditText) findViewById(R.id.etInputPwdConf);
        ivPwdError = (ImageView) findViewById(R.id.ivPwdError);
        ivPwdConfError = (ImageView) findViewById(R.id.ivPwdConfError);
        btnSubmit = (TextView) findViewById(R.id.btnSubmit);
    }
    private void setListener() {
        // The countdown starts as soon as the screen opens. Its first tick comes after one second,
        // so the button first shows 59. Timer runs on a background thread, hence the Handler.
        timer = new Timer();
        timerTask = new MyTimerTask();
        timer.schedule(timerTask, 1000, 1000);
        fbReSendVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reSendVerifyCode();
            }
        });

        etInputVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so whitespace-only input keeps the submit button disabled.
                String inputVerifyCode = etInputVerifyCode.getText().toString().trim();
                if (inputVerifyCode == null || inputVerifyCode.length() <= 0) {
                    setBtnEnable(false);
                } else {
                    setBtnEnable(true);
                    userInputVerifyCode = inputVerifyCode;
                }
            }
        });

        etInputPwd.addTextChangedListener(new TextWatcher() {
            // Text before each edit, which lets afterTextChanged tell whether characters were
            // added.
            String beforeChangedStr = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeChangedStr = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                inputPwd = etInputPwd.getText().toString();
                // Only growing edits are checked. Typing "ab" into "ab c" shows the icon and
                // toast, while any deletion hides the icon even if a space remains; checkInput
                // repeats the check at submit time.
                if (inputPwd.length() > beforeChangedStr.length()) {
                    if (inputPwd.contains(" ")) {
                        ivPwdError.setVisibility(View.VISIBLE);
                        setTvTipShow("密码中不能包含空格");
                        return;
                    }
                } else {
                    ivPwdError.setVisibility(View.GONE);
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput()) {
                    showDialog("密码修改中");
					// Runs asynchronously, and the outcome arrives in onChangePwdFinish.
					RemoteRequestClient.changePwdWithVerifyCode(mobile, inputPwd, "" + userInputVerifyCode, ForgetPwdSecondStepActivity.this);
                }
            }
        });
    }

    /**
     * Stops at the first failing rule and shows one toast: a code present, no spaces, at least 6
     * characters, then a matching confirmation. For example, "abc 12" fails on the space before
     * the length test, and "abc12" fails on length. The code is taken from userInputVerifyCode,
     * not read from the field.
     */
    private boolean checkInput() {
        boolean inputCheckIsOk = false;
        inputPwd = etInputPwd.getText().toString();
        inputPwdConf = etInputPwdConf.getText().toString();
        if (TextUtils.isEmpty(userInputVerifyCode)) {
            setTvTipShow("你输入的验证码不正确");

        } else {
            if (inputPwd.contains(" ")) {
                ivPwdError.setVisibility(View.VISIBLE);
                setTvTipShow("密码中不能包含空格");
            } else {
                ivPwdError.setVisibility(View.GONE);
                if (inputPwd.length() < 6) {
                    ivPwdError.setVisibility(View.VISIBLE);
                    setTvTipShow("请输入至少6位密码");
                } else {
                    ivPwdError.setVisibility(View.GONE);
                    if (!inputPwdConf.equals(inputPwd)) {
                        ivPwdConfError.setVisibility(View.VISIBLE);
                        setTvTipShow("前后密码不一致，请重新输入");
                    } else {
                        ivPwdConfError.setVisibility(View.GONE);
                        inputCheckIsOk = true;
                    }
                }
            }
        }


        return inputCheckIsOk;
    }

    /**
     * setBackground needs API 16, which the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setBtnEnable(boolean isEnable) {
		if (isEnable) {
			btnSubmit.setEnabled(true);
            // The enabled state and the background drawable are switched together so the button's
            // look matches whether it accepts clicks.
            btnSubmit.setBackground(getResources().getDrawable(R.drawable.bg_btn_green_enable));
		} else {
			btnSubmit.setEnabled(false);
			btnSubmit.setBackground(getResources().getDrawable(R.drawable.bg_btn_green_not_enable));
		}
	}

    private void showDialog(String text) {
        // One dialog is created lazily and reused for every request; its text and cancel rule are
        // applied again on each show.
        if(loadingDialog==null)
        {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
		loadingDialog.setTipInfo(text);
		loadingDialog.setCanceledOnTouchOutside(false); // 不能取消对话框
    }

    /**
     * 重新发送验证码
     */
    private void reSendVerifyCode() {
        showDialog("正在发送验证码");
        RemoteRequestClient.preRetrivePwd(mobile, ForgetPwdSecondStepActivity.this);
    }

    /**
     * 显示tip信息
     */
    private void setTvTipShow(String tipText) {
        CommonUtil.showToast(tipText, Toast.LENGTH_SHORT);
    }

    /**
     * 提示重新登陆
     */
	private void showLoginTipDialog() {
		// Shown after a successful change. Cancel and outside touches are disabled, so the commit
		// button is the only way on.
		String tip = getResources().getString(R.string.tip_relogin);
		TipDialog tipDialog = new TipDialog(this, tip);
		tipDialog.setListener(new TipDialog.OnClickListener() {

			@Override
			public void commitClick() {
                // Opens login pre-filled with the phone and new password. If LoginActivity is
                // already in the task, CLEAR_TOP finishes the activities above it, this one
                // included.
                Intent intent = new Intent(ForgetPwdSecondStepActivity.this, LoginActivity.class);
                intent.putExtra("mobile", mobile);
                intent.putExtra("password", inputPwd);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		tipDialog.show();
		tipDialog.setCancelable(false);
		tipDialog.setCanceledOnTouchOutside(false);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterSMSObserver();
		// Cancelling the Timer stops its thread, so no further ticks are sent to the handler after
		// the activity is gone.
		timer.cancel();
	}
	

    /**
     * Runs on the Timer thread and sends the remaining seconds as the message's what value. It
     * cancels itself at 0, so starting from 60 it sends 59 down to 0 over 60 ticks.
     */
    private class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			reSendCodeTime --;
			handler.sendEmptyMessage(reSendCodeTime);
			if (reSendCodeTime <= 0) {
				cancel();
			}
		}

	}

	/**
	 * Created on the main thread with the activity, so button updates happen there. A value above
	 * 0 shows the seconds; 0 restores the resend label and re-enables the button.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int time = msg.what;
			if (time > 0) {
				fbReSendVerifyCode.setText(time + "秒");
			} else {
				fbReSendVerifyCode.setText("重发");
				fbReSendVerifyCode.setEnabled(true);
			}
		}
	};


    /**
     * 自动填充验证码
     */
    private void registerSMSObserver(){
        smsReceiver = new SmsReceiver();
        smsReceiver.setListener(this);
        // Listens for the standard incoming-SMS broadcast only while this activity is registered,
        // from onCreate to onDestroy.
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, filter);
    }

    /**
     * 注销短信监听
     */
    private void unregisterSMSObserver(){
        unregisterReceiver(smsReceiver);
        // Cleared so the unregistered receiver is no longer referenced.
        smsReceiver = null;
    }

    @Override
    public void onSmsReceived(SmsMessage[] messages) {
        LogUtil.i("sms Received!");
        if (messages == null || messages.length <= 0) {
            return;
        }
        for (SmsMessage msg : messages) {
            String msgString = msg.getMessageBody();
            // The first message body where SMSUtil returns a non-empty code wins; the loop then
            // stops.
            String verifyCode = SMSUtil.findVerifyCode(msgString, 6);
            if (verifyCode != null && !"".equals(verifyCode)) {
                LogUtil.i("verifyCode received");
                userInputVerifyCode = verifyCode;
                // setText fires the code field's watcher, which enables the submit button and
                // stores the code again.
                etInputVerifyCode.setText(verifyCode);
                // Puts the cursor after the filled code.
                etInputVerifyCode.setSelection(verifyCode.length());
                break;
            }
        }


    }
}
