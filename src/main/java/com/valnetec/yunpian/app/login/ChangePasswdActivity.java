/*
 * Lets the signed-in user change their password. On click, the old password is compared with the
 * one stored on the application's user, unless that is empty. The new password must then pass
 * CommonUtil.checkPasswordLength, match its confirmation and differ from the old one. A background
 * thread then calls change_passwd with the new password and the user's name and reports back
 * through a Handler by message code. On success the user is logged out and the login screen
 * replaces this one.
 */
package com.valnetec.yunpian.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cengalabs.flatui.views.FlatButton;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.loginandregist.LoginActivity;
import com.valnetec.yunpian.app.network.BaseApiService;
import com.valnetec.yunpian.app.network.RemoteApiService;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.ArrayList;

import retrofit.RetrofitError;

public class ChangePasswdActivity extends ActionBarActivity {
    private final static String TAG = "ChangePasswdActivity";

    private EditText mOldPasswd;
    private EditText mNewPasswd;
    private EditText mNewPasswdCheck;
    private FlatButton mBtnChange;
    private FlatButton mBtnCancel;

    /**
     * Message codes the worker thread sends to handler.
     */
    private final static int ID_CHANGE_PASSWD_ERROR = 100;
    private final static int ID_CHANGE_PASSWD_SUCCESS = 101;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The mask covers show-home, home-as-up and title, but only home-as-up and title are
            // turned on, so the home icon is hidden while the up arrow and title show.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_HOME
                    | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }

        setContentView(R.layout.activity_change_passwd);

        mOldPasswd = (EditText)findViewById(R.id.edit_old_passwd);
        mNewPasswd = (EditText)findViewById(R.id.edit_new_passwd);
        mNewPasswdCheck = (EditText)findViewById(R.id.edit_check_new_passwd);
        mBtnChange = (FlatButton)findViewById(R.id.btn_change);
        mBtnCancel = (FlatButton)findViewById(R.id.btn_cancel);
        mBtnChange.setOnClickListener(operBtnChange);
        mBtnCancel.setOnClickListener(operBtnCancel);

        ArrayList<EditText> editTexts = new ArrayList<EditText>();
        editTexts.add(mOldPasswd);
        editTexts.add(mNewPasswd);
        editTexts.add(mNewPasswdCheck);
        // One watcher serves all three fields and also receives the change button.
        TextWatcher textWatcher = new MyTextWatcher(editTexts, mBtnChange);
        mOldPasswd.addTextChangedListener(textWatcher);
        mNewPasswd.addTextChangedListener(textWatcher);
        mNewPasswdCheck.addTextChangedListener(textWatcher);
    }

    /**
     * Returns true without inflating anything, so this screen adds no menu items.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow closes the screen; super still runs and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private View.OnClickListener operBtnChange = new View.OnClickListener() {
        public void onClick(View v) {
            String oldPasswd = mOldPasswd.getText().toString();
            String passwd = YunPianApplication.getApplication().getUser_2().getPassword();
            /* check whether the old password is right */
            if (passwd != null && passwd.length() != 0) {
                Log.d(TAG, "checking old password");
                if (!passwd.equals(oldPasswd)) {
                    CommonUtil.showToast(R.string.old_passwd_error, Toast.LENGTH_LONG);
                    return;
                }
            }

            /* check whether the new password is valid */
            final String newPasswd = mNewPasswd.getText().toString();
            String newCheckPasswd = mNewPasswdCheck.getText().toString();
            // On false the click ends here and no later check runs.
            if (CommonUtil.checkPasswordLength(newPasswd) == false) return;
            if (newCheckPasswd.equals(newPasswd) == false) {
                CommonUtil.showToast(R.string.new_passwd_not_same, Toast.LENGTH_LONG);
                return;
            }
            // This runs after the match check, so the old password is compared with a new one that
            // already equals its confirmation.
            if (oldPasswd.equals(newPasswd)) {
                CommonUtil.showToast(R.string.old_same_with_new, Toast.LENGTH_LONG);
                return;
            }

            // The network call runs off the main thread and touches no views; it only posts its
            // outcome to handler.
            Thread StartMsgThread = new Thread() {
                public void run() {
                    BaseApiService.AuthInterface authInterface  = RemoteApiService.getAuthInterface();
                    BaseApiService.BaseResult result;

                    /* try to send msg to server */
                    String mobile = YunPianApplication.getApplication().getUser_2().getName();
                    try {
                        result = authInterface.change_passwd(newPasswd, mobile);
                    } catch (RetrofitError error) {
                        Log.d(TAG, "change_passwd failed: " + error.getMessage());
                        handler.sendEmptyMessage(ID_CHANGE_PASSWD_ERROR);
                        if (error.isNetworkError()) {
                            return;
                        }
                        return;
                    }

                    /* validate the result */
                    if (result.result_code != 0) {
                        Log.d(TAG, "change_passwd: result_code = " + result.result_code + " mobile:" + mobile);
                        handler.sendEmptyMessage(ID_CHANGE_PASSWD_ERROR);
                    }
                    else { // !!! succeed
                        handler.sendEmptyMessage(ID_CHANGE_PASSWD_SUCCESS);
                    }
                }
            };
            StartMsgThread.start();

        }
    };

    private View.OnClickListener operBtnCancel = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Created along with the activity on the main thread, so handleMessage runs there and can show
     * toasts and start activities.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == ID_CHANGE_PASSWD_ERROR) {
                CommonUtil.showToast(R.string.change_passwd_error, Toast.LENGTH_LONG);
            }

            if (msg.what == ID_CHANGE_PASSWD_SUCCESS){
                // The local session is logged out before LoginActivity opens, so the user must
                // sign in again.
                YunPianApplication.getApplication().getUser_2().logoutUser(ChangePasswdActivity.this);
                CommonUtil.showToast(R.string.change_passwd_success, Toast.LENGTH_LONG);
                Intent jumpIntent = new Intent(ChangePasswdActivity.this,LoginActivity.class);
                startActivity(jumpIntent);
                finish();
            }
        }
    };
}
