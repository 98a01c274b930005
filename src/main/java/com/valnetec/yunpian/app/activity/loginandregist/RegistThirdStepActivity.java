/*
 * Third registration step: the user enters a password twice, and it is sent with the mobile number
 * and verification code from the second step to the registration API, followed by an automatic
 * login on success. The password watcher enables submit for non-blank text and warns about spaces.
 * On click, checkInput must pass before the loading dialog is shown and regist is called.
 * onRegistFinish maps each result code to a toast or, on 0, to beginTravel. beginTravel logs in
 * with the same credentials, stores the account data, registers the push client id and routes by
 * card_integrity.
 */
package com.valnetec.yunpian.app.activity.loginandregist;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.account.Account;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.controller.LoginManager;
import com.valnetec.yunpian.app.dialog.LoadingDialog;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.RemoteRequestClient;
import com.valnetec.yunpian.app.util.AppUtil;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.JPushUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

/**
 * 输入密码的第三步
 */
public class RegistThirdStepActivity extends BaseActivity implements RemoteRequestClient.OnRegistListener {

    private static final String TAG = RegistThirdStepActivity.class.getSimpleName();
    private LoadingDialog loadingDialog;

    private TextView fbSubmit;

    private EditText etInputPwd;
    private EditText etInputPwdConf;
    private String inputPwd = "";
    private String inputPwdConf = "";

    private String mobile;
    private String correctVerifyCode;


    /**
     * Inside this class the name RESULT_OK means the server's success code 0, not the activity
     * result constant.
     */
    private static final int RESULT_OK = 0;
    private static final int RESULT_HAVE_REGISTED = 2;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_third_step);

        /*
         * 设置ToolBar所有的Activity均要替换成ToolBar,所以此处提供一个统一的方法，可以直接调用这个方法
         */
        ToolBarUtil.setToolBar(this);

        init();

        setListener();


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
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;

        }

        return result;
    }


    @Override
    public void onRegistFinish(ResponseBean.RegistResult registResult, int userId) {

        // The dialog is dismissed so its window is released; showDialog can still show the same
        // instance again.
        loadingDialog.dismiss();
        // A null result is treated like an unknown code, as a network error; code 1 shows the
        // server message or a verification-code error.
        if (registResult != null) {


            if (registResult.result_code == RESULT_OK) {

                //注册成功
                beginTravel();

            } else if (registResult.result_code == 1) {

                if (TextUtils.isEmpty(registResult.result_msg)) {
                    setTvTipShow("验证码错误");
                } else {
                    setTvTipShow(registResult.result_msg);
                }

            } else if (registResult.result_code == RESULT_HAVE_REGISTED) {


                setTvTipShow("该手机已注册可直接登录");


            } else {
                setTvTipShow("网络错误，无法完成注册");
            }


        } else {//注册失败

            setTvTipShow("网络错误，无法完成注册");
        }
    }

    private void init() {

        Intent intent = getIntent();

        if (intent == null) {
            finish();
        }

        TextView tvLabel = (TextView) findViewById(R.id.tvTopTip);
        tvLabel.setText(getString(R.string.label_tip_input_pwd));

        // Both values come from the extras set by the second step's subMitVerifyCode.
        mobile = intent.getStringExtra("mobile");
        correctVerifyCode = intent.getStringExtra("verifycode");//获取从上一步传过来的验证码

        etInputPwd = (EditText) findViewById(R.id.etInputPwd);
        etInputPwdConf = (EditText) findViewById(R.id.etInputPwdConf);

        fbSubmit = (TextView) findViewById(R.id.btnSubmit);

    }

    private void setListener() {

        etInputPwd.addTextChangedListener(new TextWatcher() {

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
                // Only the first field drives the button; the confirmation field has no watcher
                // and is compared only in checkInput.
                inputPwd = etInputPwd.getText().toString();

                if (inputPwd != null && inputPwd.trim().length() > 0) {
                    setBtnEnable(true);

                } else {
                    setBtnEnable(false);
                }

                // The warning repeats on every edit while a space is present, and checkInput
                // blocks submission in that case anyway.
                if (inputPwd.contains(" ")) {
                    setTvTipShow("密码中不能包含空格");
                }
            }
        });


        fbSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkInput()) {

                    //前面两次输入的密码是一致的
                    String marketName = AppUtil.getMetaDataValue("TD_CHANNEL_ID");

                    // The channel meta-data value is split on "_"; for example, "store_12" gives
                    // the name "store" and the id "12", and a value without "_" leaves the id
                    // empty.
                    String[] marketAttr = marketName.split("_");

                    marketName = marketAttr[0];

                    String marketId = "";
                    if (marketAttr.length > 1) {
                        marketId = marketAttr[1];
                    }

                    // Dismissed again in onRegistFinish.
                    showDialog("注册中请稍后");

                    RemoteRequestClient.regist(mobile, inputPwd, correctVerifyCode + "", marketName, marketId, RegistThirdStepActivity.this);
                }
            }
        });

    }

    /**
     * The checks run in order, so only the first failure is reported: spaces, then fewer than 6
     * untrimmed characters (for example "abc12"), then a mismatch; the result is true only when
     * all pass.
     */
    private boolean checkInput() {

        boolean result = false;

        inputPwd = etInputPwd.getText().toString();
        inputPwdConf = etInputPwdConf.getText().toString();
        if (inputPwd.contains(" ")) {

            setTvTipShow("密码中不能包含空格");


        } else if (inputPwd.length() < 6) {

            setTvTipShow("请输入至少6位密码");

        } else if (!inputPwdConf.equals(inputPwd)) {

            setTvTipShow("前后密码不一致，请重新输入");

        } else {
            result = true;

        }

        return result;

    }


    private void showDialog(String str) {
        // Created lazily and reused for later submissions.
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

    @TargetApi(16)
    private void setBtnEnable(boolean enable) {

        if (enable) {
            fbSubmit.setEnabled(true);
            fbSubmit.setBackground(getResources().getDrawable(R.drawable.bg_btn_green_enable));
        } else {
            fbSubmit.setEnabled(false);
            fbSubmit.setBackground(getResources().getDrawable(R.drawable.bg_btn_green_not_enable));
        }

    }

    /**
     * 注册成功后通过login接口自动登录，登录成功后保存返回的信息，并根据资料是否完善进行跳转
     */
    private void beginTravel() {

        // Logs in with mobile and inputPwd as set by checkInput; the failure callbacks are empty,
        // so a failed login shows nothing and the user stays on this screen.
        LoginManager manage = new LoginManager(this);

        manage.setLoginListener(new LoginManager.OnLoginListener() {

            @Override
            public void sucess(int userId, String external_user_id, int card_integrity, long login_server_timestamp, String token, int tokenExprireTime) {

                Account account = YunPianApplication.getApplication().getAccount();

                account.updateUserData(mobile, userId, external_user_id, login_server_timestamp, token,
                        tokenExprireTime);

                // 登录成功后向自己的服务器注册极光推送id
                regJPuch(userId);

                // A card_integrity of 0 opens FillMyInfoActivity and stores 1 in the account; any
                // other value stores 0 and redirects to the splash screen.
                if (card_integrity == 0) { // 0表示资料不完善
                    account.setCardIntegrity(1);
                    Intent intent = new Intent(RegistThirdStepActivity.this, FillMyInfoActivity.class);
                    startActivity(intent);
                } else {
                    account.setCardIntegrity(0);
                    CommonUtil.redirectToSplash(RegistThirdStepActivity.this);
                }

            }

            @Override
            public void passwdError() {
            }

            @Override
            public void notRegisted() {
            }

            @Override
            public void netWorkFail() {
            }

        });
        manage.login(mobile, inputPwd);

    }

    /**
     * 向自己的服务器注册极光推送id
     */
    private void regJPuch(int userId) {
        // Sends the push client id to the server together with the user id and the fixed value 2.
        String clientId = JPushUtil.getRegJpushId();
        JPushUtil.getInstance().regJPushClientId(userId, clientId, 2);

    }

}
