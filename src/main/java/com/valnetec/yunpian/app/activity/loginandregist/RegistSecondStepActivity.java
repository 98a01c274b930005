/*
 * Second registration step: it counts down before a verification code may be resent, takes the
 * code typed by the user or found in an incoming SMS, and forwards it with the mobile number to
 * the third step. onCreate reads the mobile number and the remaining seconds from the intent. It
 * starts a one-second Timer whose task decrements reSendCodeTime on the timer thread and posts the
 * value to handler, which updates the resend button on the main thread. Resending calls
 * preRegister, and onSendVerifyCodeFinish restarts the countdown at 60. The SMS receiver is
 * registered in onCreate and unregistered in onDestroy, and back navigation returns the remaining
 * seconds with result code 10.
 */
package com.valnetec.yunpian.app.activity.loginandregist;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.dialog.LoadingDialog;
import com.valnetec.yunpian.app.network2.RemoteRequestClient;
import com.valnetec.yunpian.app.receiver.SmsReceiver;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.SMSUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册步骤的第二步，输入验证码。
 */
public class RegistSecondStepActivity extends BaseActivity implements RemoteRequestClient.OnSendVerifyCodeListener,
        SmsReceiver.SmsReceiveListener {

    /**
     * 跳转到下一步
     */
    private TextView fbSubmitVerifyCode;

    private EditText etInputVerifyCode;

    /**
     * One Timer serves the whole activity, including tasks added on resend; cancelling it in
     * onDestroy stops every one of them.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * 重发验证码,点击后弹出加载界面
     */
    private Button fbReSendVerifyCode;


    private LoadingDialog loadingDialog;
    //手机号
    private String mobile;

    private String userInputVerifyCode;

    /**
     * Reset to 2 on each resend and decremented by subMitVerifyCode, so the hints read 2, then 1,
     * then the fixed "3 times" message.
     */
    private int userAbleInputCount = 2;  //用户可以输错验证码的次数

    //重发验证码时间间隔

    private int reSendCodeTime = 60;

    /**
     * Created in registerSMSObserver and set back to null after unregistering in onDestroy.
     */
    private SmsReceiver smsReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_second_step);

        /*
         * 设置ToolBar所有的Activity均要替换成ToolBar,所以此处提供一个统一的方法，可以直接调用这个方法
         */
        ToolBarUtil.setToolBar(this);

        // init must run before setListener, because setListener attaches to the views found in
        // init and counts down from the reSendCodeTime read there.
        init();


        setListener();

        registerSMSObserver();

    }

    /**
     * ToolBar监听
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        int menuId = item.getItemId();

        switch (menuId) {
            case android.R.id.home:
                /*
                 * 点击ToolBar的Image时，返回上一个Activity
                 */
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;

        }


        return result;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Returns the remaining seconds under the same "re_send_time" key that init reads, with
        // result code 10, so the wait can carry across screens.
        intent.putExtra("re_send_time", reSendCodeTime);
        setResult(10, intent);//将验证码重新发送剩余的时间传递
        finish();
    }

    /**
     * 发送验证码的回调
     *
     * @param result_code 0 表示已发送，1 表示发送失败并可带有提示信息
     * @param msg         失败时的提示信息
     */
    @Override
    public void onSendVerifyCodeFinish(int result_code, String msg) {
        // The dialog was shown by reSendVerifyCode and is dismissed for every result code.
        loadingDialog.dismiss();
        if (result_code == 0) {

            setTvTipShow("验证码已发送");
            fbReSendVerifyCode.setEnabled(false);

            //设置定时任务
            reSendCodeTime = 60;
            // After the counter is reset to 60, a fresh task is scheduled on the existing timer;
            // the button stays disabled until the handler receives 0.
            MyTimerTask timerTask = new MyTimerTask();
            timer.schedule(timerTask, 1000, 1000);


        } else if (result_code == 1) {

            // A code of 1 with an empty message, or any code other than 0 or 1, falls back to the
            // generic network error text.
            if (TextUtils.isEmpty(msg)) {
                setTvTipShow("网络错误，无法发送验证码");
            } else {
                setTvTipShow(msg);
            }

        } else {

            setTvTipShow("网络错误，无法发送验证码");

        }
    }


    private void init() {

        Intent intent = getIntent();

        if (intent == null) {
            finish();
        }

        TextView tvLabel = (TextView) findViewById(R.id.tvTopTip);
        tvLabel.setText(getString(R.string.label_tip_input_verify_code));

        mobile = intent.getStringExtra("mobile");
        // Defaults to 60 when the caller sent no value; for example, coming back with 37 seconds
        // left starts the button at "37秒".
        reSendCodeTime = intent.getIntExtra("re_send_time", 60);


        fbReSendVerifyCode = (Button) findViewById(R.id.fbReSendVerifyCode);

        fbReSendVerifyCode.setText(reSendCodeTime + "秒");


        // The code input uses the view id etInputMobile.
        etInputVerifyCode = (EditText) findViewById(R.id.etInputMobile);

        fbSubmitVerifyCode = (TextView) findViewById(R.id.btnSubmitVerifyCode);

    }

    private void setListener() {

        //用定时器改变开始重发验证码的计数器，使之在另外一个线程中倒计时
        timer = new Timer();
        // The first tick comes after 1 s and then every second; starting from 60, the handler
        // receives 59, 58, … down to 0.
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
                // The trimmed text is stored in the field that subMitVerifyCode reads, and submit
                // is enabled only while it is non-blank.
                userInputVerifyCode = etInputVerifyCode.getText().toString().trim();

                if (!TextUtils.isEmpty(userInputVerifyCode)) {
                    setLoginBtnEnable(true);
                } else {
                    setLoginBtnEnable(false);
                }


            }
        });


        fbSubmitVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subMitVerifyCode();
            }
        });


    }


    /**
     * 重发验证码的倒计时，每秒减一并通知界面更新
     */
    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {

            // Runs on the Timer thread, so it only changes the counter and posts it as
            // Message.what, while views are touched in handler. At 0 or below the task cancels
            // itself; starting from 0 it posts -1 and then clamps the counter to 0.
            reSendCodeTime--;
            handler.sendEmptyMessage(reSendCodeTime);
            if (reSendCodeTime <= 0) {
                reSendCodeTime = 0;
                this.cancel();

            }

        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any value of 0 or less shows the resend label and re-enables the button.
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
     * View.setBackground needs API 16.
     */
    @TargetApi(16)
    private void setLoginBtnEnable(boolean enable) {

        if (enable) {
            fbSubmitVerifyCode.setEnabled(true);
            fbSubmitVerifyCode.setBackground(getResources().getDrawable(R.drawable.bg_btn_green_enable));
        } else {
            fbSubmitVerifyCode.setEnabled(false);
            fbSubmitVerifyCode.setBackground(getResources().getDrawable(R.drawable.bg_btn_green_not_enable));
        }

    }


    private void showDialog(String str) {
        // Created lazily once and reused by every resend.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        loadingDialog.setTipInfo(str);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    private void setTvTipShow(String message) {
        CommonUtil.showToast(message, Toast.LENGTH_SHORT);

    }

    private void subMitVerifyCode() {


        // Only non-empty input moves forward; the code is not compared here but passed to the
        // third step, which sends it with the registration request.
        if (!TextUtils.isEmpty(userInputVerifyCode)) {

            Intent intent = new Intent(RegistSecondStepActivity.this, RegistThirdStepActivity.class);
            intent.putExtra("verifycode", userInputVerifyCode);
            intent.putExtra("mobile", mobile);
            startActivity(intent);
        } else {

            // With the count at 2 the hint says 2 tries remain, then 1; after that the count stays
            // at 0 and the fixed message repeats.
            if (userAbleInputCount > 0) {
                setTvTipShow("手机验证码错误，你还可以输入" + userAbleInputCount + "次");
                userAbleInputCount--;


            } else {
                setTvTipShow("输入验证码错误3次，请重新获取验证码");
            }
        }
    }

    private void reSendVerifyCode() {

        showDialog("正在发送验证码");
        // Restores the attempt allowance before requesting; preRegister reports back through
        // onSendVerifyCodeFinish, because this activity is the listener.
        userAbleInputCount = 2;

        RemoteRequestClient.preRegister(mobile, this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the countdown and drops any queued tick messages, so the handler does not touch
        // the button after destruction.
        timer.cancel();
        handler.removeCallbacksAndMessages(null);

        unregisterSMSObserver();

    }


    /**********************
     * ___________________获取短信验证码需要的代码！
     **************************/

    private void registerSMSObserver() {

        smsReceiver = new SmsReceiver();

        smsReceiver.setListener(this);

        // Listens for the platform's incoming-SMS broadcast.
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");

        registerReceiver(smsReceiver, intentFilter);
    }


    private void unregisterSMSObserver() {

        unregisterReceiver(smsReceiver);
        smsReceiver = null;


    }

    @Override
    public void onSmsReceived(SmsMessage[] messages) {


        LogUtil.i("sms Received!");


        if (messages != null && messages.length > 0) {

            for (SmsMessage smsObject : messages) {

                // Each message body is searched for a 6-digit code, and the first non-empty match
                // fills the field and ends the loop. setText triggers afterTextChanged, which
                // enables submit, and the cursor is moved to the end.
                String curcorrectNum = SMSUtil.findVerifyCode(smsObject.getMessageBody(), 6);
                if (curcorrectNum != null && !"".equals(curcorrectNum)) {
                    LogUtil.i("verifyCode : " + curcorrectNum);
                    userInputVerifyCode = curcorrectNum;
                    etInputVerifyCode.setText(curcorrectNum);
                    etInputVerifyCode.setSelection(curcorrectNum.length());

                    break;


                }

            }

        }

    }
}
