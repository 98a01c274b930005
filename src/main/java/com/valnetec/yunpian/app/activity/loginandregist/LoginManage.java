/*
 * Checks a mobile number and a password on the client, then sends an asynchronous login request
 * and reports the server's answer through optional listeners. Each check notifies its own listener
 * and stops the flow when it fails. Only when both checks pass is the request built and sent, and
 * the result code is then mapped to success, wrong password or not registered. It also detects a
 * double-login account exception passed in an Intent and shows a blocking alert for it.
 */
package com.valnetec.yunpian.app.activity.loginandregist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.network.RequestBuilder;
import com.valnetec.yunpian.app.network.RequestCallBack;
import com.valnetec.yunpian.app.network.RequestInterface;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.util.CommonUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginManage {

    /**
     * Intent extra key that isAccountException reads.
     */
    public static String ACCOUNT_EXCEPTION = "account_exception";

    private Context mCtx;

    private OnCheckListener mCheckNameListener;

    private OnCheckListener mCheckPasswdListener;

    private OnLoginListener mLoginListener;

    public LoginManage(Context ctx) {
        mCtx = ctx;
    }

    public void setNameCheckListener(OnCheckListener ln) {
        mCheckNameListener = ln;
    }

    public void setPasswdCheckListener(OnCheckListener ln) {
        mCheckPasswdListener = ln;
    }

    public void setLoginListener(OnLoginListener ln) {
        mLoginListener = ln;
    }

    /**
     * Returns true once the request has been sent, not when login succeeds; the outcome arrives
     * later through the login listener. The name is checked first, and the password check and its
     * listener run only if the name passes.
     */
    public boolean login(String username, String password) {

        boolean result = false;

        boolean checkName = checkInputName(username);
        boolean checkPwd;

        if (checkName) {
            checkPwd = checkInputPwd(password);
            if (checkPwd) {

                Callback<ResponseBean.LoginResult> cb = new RequestCallBack<ResponseBean.LoginResult>(new Callback<ResponseBean.LoginResult>() {
                    @Override
                    public void success(ResponseBean.LoginResult result, Response response) {

                        if (mLoginListener != null){
                            // Only codes 0, 1 and 2 reach a listener; any other code, or a null
                            // listener, produces no callback.
                            if (result.result_code == 0) {
                                mLoginListener.sucess(result.uid, result.eid,
                                        result.card_integrity, result.login_server_timestamp);
                            } else if (1 == result.result_code) {
                                mLoginListener.passwdError();
                            } else if (2 == result.result_code) {
                                mLoginListener.notRegisted();
                            }
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The toast is shown even when no listener is set.
                        CommonUtil.showToast(R.string.network_error, Toast.LENGTH_SHORT);
                        if (mLoginListener != null)
                            mLoginListener.netWorkFail();
                    }
                });

                RequestInterface.AuthInterface mLoginInterface = RequestBuilder.build(RequestInterface.AuthInterface.class);
                try {
                    // Whitespace is stripped from the name as in checkInputName, so "138 0000
                    // 0000" is sent as "13800000000".
                    mLoginInterface.login(username.replaceAll("\\s+", ""), password, cb);
                } catch (RetrofitError e) {
                    RetrofitError.Kind err = e.getKind();
                    // Only a thrown NETWORK error reaches the listener here; other kinds are
                    // dropped, and login still returns true.
                    if (RetrofitError.Kind.NETWORK == err && mLoginListener != null)
                        mLoginListener.netWorkFail();
                }

                result = true;
            }

        }

        return result;

    }

    private boolean checkInputName(String userName) {

        boolean flagRight;
        // Removing all whitespace first lets "138 0000 0000" pass as 11 digits; anything shorter
        // than 11, or rejected by CommonUtil.isMobile, fails.
        String mobile = userName.replaceAll("\\s+", "");
        if (mobile.length() < 11 || !CommonUtil.isMobile(mobile)) {
            //REQUEST user name error
            if (mCheckNameListener != null)
                mCheckNameListener.fail();

            flagRight = false;
        } else {
            if (mCheckNameListener != null)
                mCheckNameListener.success();

            flagRight = true;
        }
        return flagRight;
    }

    /**
     * Public so callers can check the password alone; the length rule lives in
     * CommonUtil.checkPasswordLength.
     */
    public boolean checkInputPwd(String userPwd) {

        boolean flagRight;

        if (!CommonUtil.checkPasswordLength(userPwd)) {
            if (mCheckPasswdListener != null)
                mCheckPasswdListener.fail();
            flagRight = false;
        } else {
            if (mCheckPasswdListener != null)
                mCheckPasswdListener.success();
            flagRight = true;
        }

        return flagRight;
    }


    /**
     * 用户账号异常处理
     */
    public boolean isAccountException(Intent intent) {

        // Stays false unless the extras carry ACCOUNT_EXCEPTION equal to "double_login"; missing
        // extras, a missing or empty value, or any other value give false.
        boolean flag = false;
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            String accountException = bundle.getString(ACCOUNT_EXCEPTION);
            if (!TextUtils.isEmpty(accountException)) {
                if (accountException.equals("double_login"))
                    return true;
            }
        }
        return flag;
    }

    /**
     * Builds the dialog on the context passed in rather than mCtx, so callers must pass one that
     * can host a dialog. It can't be cancelled, so only its OK button closes it.
     */
    public void showExceptionDialog(Context ctx) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);

        alertDialogBuilder.setTitle(R.string.alert_account_exception_title);

        alertDialogBuilder
                .setMessage(R.string.alert_account_exception_msg)
                .setCancelable(false)
                .setNeutralButton(R.string.ok,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }

    /**
     * Package-private, so only classes in this package can implement it; success and fail report
     * the result of one field's check.
     */
    interface OnCheckListener{
        void success();
        void fail();
    }

    /**
     * At most one method is called per login outcome; sucess carries the user id, external id,
     * card integrity value and server timestamp from the response.
     */
    interface OnLoginListener{
        void netWorkFail();
        void notRegisted();
        void passwdError();
        void sucess(int user_id, String external_user_id, int card_integrity, long login_server_timestamp);
    }
}
