/*
 * Runs the SMS verification-code step for a mobile number, either to register or to log in with a
 * code. On creation it requests a code through RemoteRequestClient, whose callback stores the
 * expected code; it also starts a 30-second footer countdown and watches the SMS provider to fill
 * the code field from an incoming message. The next button compares the typed code with the stored
 * one, then calls the register or login endpoint; a successful registration chains into login.
 * Dialog request codes route back-press, resend and repeated-registration answers through the two
 * button callbacks, and onDestroy undoes the timer, pending messages, observer and service
 * binding.
 */
package com.valnetec.yunpian.app.login;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cengalabs.flatui.views.FlatButton;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.network.BaseApiService;
import com.valnetec.yunpian.app.network.RemoteApiService;
import com.valnetec.yunpian.app.network.RemoteRequestClient;
import com.valnetec.yunpian.app.network.RequestCallBack;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.xmpp.service.XXService;
import com.valnetec.yunpian.app.xmpp.util.L;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*
 * 验证码验证；
 */
public class VerifyActivity extends ActionBarActivity
        implements ISimpleDialogListener, RemoteRequestClient.OnSendVerifyCodeListener {

    private static final String TAG = VerifyActivity.class.getSimpleName();
    public static final String ARG_MOBILE="mobile";
    public static final String ARG_REGISTER_PASSWORD="password";
    public static final String ARG_VERIFY_CODE="verify_code";
    public static final String ARG_VERIFY_TYPE="verify_type";
    /**
     * Values read from ARG_VERIFY_TYPE; the intent default of 0 matches neither, so the next
     * button then does nothing after a correct code.
     */
    public static final int VERIFY_REGISTER=1;
    public static final int VERIFY_LOGIN=2;
    /**
     * Request codes passed to SimpleDialogFragment and matched again in onPositiveButtonClicked
     * and onNegativeButtonClicked to tell the dialogs apart.
     */
    public static final int DLG_REQUEST_RESEND_SMS=1;
    public static final int DLG_REQUEST_BACK_AFFIRM=2;
    public static final int DLG_REQUEST_BACK_AFFIRM_WAITING=3;
    public static final int DLG_REQUEST_BACK_REPEAT_REGISTER=4;
    private TextView mFooterView;
    /**
     * Seconds left before a new code may be requested; counted down by MyTimerTask and reset to 30
     * by scheduleTimer.
     */
    private int remainSenconds = 30 ;
    private String mRawMobile;
    private String mMobile;
    private String mPassWord;
    /**
     * Expected code as delivered by onSendVerifyCodeFinish; null from each resend until that
     * callback arrives, so _checkVerifyCode fails in between.
     */
    private String mVerifyCode;
    private int mVerifyType;
    private EditText mEditVerifyCode;
    private TextView mMobileView;
    private FlatButton mNextBtn;
    private SmsContent mSmsContent;
    private XXService mXxService;

    private Timer mTimer=null;


    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "mServiceConnection onServiceConnected");

            // When the bound service is already authenticated, RegNewUser is called on it;
            // otherwise only the reference is kept.
            mXxService = ((XXService.XXBinder) service).getService();
            mXxService.registerConnectionStatusCallback(null);
            if(mXxService != null && mXxService.isAuthenticated()){
                Log.d(TAG, "mXxService.regNewUser");
                mXxService.RegNewUser();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the reference after removing the status callback, so a later reconnect
            // assigns a fresh service.
            mXxService.unRegisterConnectionStatusCallback();
            mXxService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        mFooterView = (TextView)findViewById(R.id.verify_footer);
        mRawMobile = getIntent().getStringExtra(ARG_MOBILE);
        // The displayed number keeps its spacing, but requests use the number with all whitespace
        // removed, e.g. "12 34" becomes "1234".
        mMobile = mRawMobile.replaceAll("\\s+", "");
        mVerifyType = getIntent().getIntExtra(ARG_VERIFY_TYPE,0);
        if(VERIFY_REGISTER == mVerifyType){
            // A password is only passed in for registration; login by code sends just the mobile
            // number and code.
            mPassWord = getIntent().getStringExtra(ARG_REGISTER_PASSWORD);
        }
        mMobileView = (TextView)findViewById(R.id.verify_mobile);
        mMobileView.setText(mRawMobile);
        mEditVerifyCode = (EditText)findViewById(R.id.edit_verify_code);
        mEditVerifyCode.setOnFocusChangeListener(CommonUtil.myOnFocusChangeListener);
        mNextBtn = (FlatButton)findViewById(R.id.btn_next);
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a code equal to the one returned by the server proceeds; otherwise focus
                // returns to the field with an error toast.
                if(!_checkVerifyCode()){
                    CommonUtil.requestFocus(mEditVerifyCode);
                    CommonUtil.showToast(R.string.verify_code_error,Toast.LENGTH_LONG);
                }else{
                    if(VERIFY_REGISTER == mVerifyType){
                        registerToServer();
                    }else if(VERIFY_LOGIN == mVerifyType){
                        loginToServer(false);
                    }
                }
            }
        });
        // Sends the first SMS and starts the countdown as soon as the screen opens.
        reScheduleTimer();
        //显示提示信息
        TextView headerView = (TextView)findViewById(R.id.verify_header);
        CharSequence src = Html.fromHtml(""+getText(R.string.verify_header));
        headerView.setText(src);

        ArrayList<EditText> editTexts = new ArrayList<>();
        editTexts.add(mEditVerifyCode);
        TextWatcher textWatcher = new MyTextWatcher(editTexts, mNextBtn);
        // The watcher is given the code field and the next button together.
        mEditVerifyCode.addTextChangedListener(textWatcher);
        // Registered last, after mEditVerifyCode exists, because the observer writes into that
        // field.
        regSmsContent();
    }

    private void registerToServer(){
        RequestCallBack<BaseApiService.BaseResult> cb = new RequestCallBack<BaseApiService.BaseResult>(new Callback<BaseApiService.BaseResult>() {
            @Override
            public void success(BaseApiService.BaseResult registerResult, Response response) {

                // Result code 0 means registered, and the user is logged in straight away with the
                // same code; code 2 offers a dialog whose positive button logs in instead; other
                // codes get no reaction.
                if (registerResult.result_code == 0) {
                    CommonUtil.showToast(R.string.register_success, Toast.LENGTH_SHORT);
                    loginToServer(true);

                } else if (2 == registerResult.result_code) {
                    SimpleDialogFragment.createBuilder(VerifyActivity.this, VerifyActivity.this.getSupportFragmentManager())
                            .setMessage(R.string.repeated_register)
                            .setPositiveButtonText(R.string.dialog_positive)
                            .setNegativeButtonText(R.string.dialog_negative)
                            .setRequestCode(DLG_REQUEST_BACK_REPEAT_REGISTER).show();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                CommonUtil.showToast(R.string.network_error, Toast.LENGTH_LONG);
            }
        });


        BaseApiService.AuthInterface authInterface= RemoteApiService.getAuthInterface();
        try {
            authInterface.register(mMobile, mPassWord, mVerifyCode, cb
            );
        }catch (RetrofitError e){
            if (e.isNetworkError()) {

            }
        }
    }

    private void loginToServer(boolean isFirst){
        RequestCallBack<BaseApiService.LoginResult> cb = new RequestCallBack<BaseApiService.LoginResult>(new Callback<BaseApiService.LoginResult>() {
            @Override
            public void success(BaseApiService.LoginResult loginResult, Response response) {
                if (0 == loginResult.result_code) {

                    // Records the user in the application before binding XXService, so the service
                    // connection finds the user data already set.
                    YunPianApplication.getApplication().getUser_2().updateUserData(mMobile, null, loginResult.user_id, loginResult.external_user_id);
                    YunPianApplication.getApplication().getUser_2().setVerifyCode(mVerifyCode);
                    bindXMPPService();

                    Intent initial = new Intent(VerifyActivity.this, ResetPasswdActivity.class);
                    startActivity(initial);

                } else if (1 == loginResult.result_code) {
                    // Result code 1 means the server rejected the code; any other non-zero code is
                    // ignored.
                    CommonUtil.showToast(R.string.verify_code_error, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                CommonUtil.showToast(R.string.network_error, Toast.LENGTH_LONG);
            }
        });
        CommonUtil.showToast(R.string.login_ing, Toast.LENGTH_SHORT);
        BaseApiService.AuthInterface authInterface = RemoteApiService.getAuthInterface();
        try {
            authInterface.loginVerifyCode(mMobile,mVerifyCode, cb);
        } catch (RetrofitError e) {
            if (e.isNetworkError()) {
            }

        }
    }

    private void bindXMPPService() {
        // Bind to Service
        L.i(TAG, "bindXMPPService bind");
        Intent mServiceIntent = new Intent(this, XXService.class);
        // The two flags are separate bits, so adding them equals OR-ing them; BIND_AUTO_CREATE
        // starts the service if it is not running.
        bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE
                + Context.BIND_DEBUG_UNBIND);
    }

    private void unbindXMPPService() {

        try {
            // unbindService throws IllegalArgumentException when no binding exists, which happens
            // whenever login never succeeded before the activity is destroyed; it is caught and
            // only logged.
            unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
            L.e(getClass(), "Service wasn't bound!");
        }
    }

    private boolean _checkVerifyCode(){
        String verifyCode = mEditVerifyCode.getText().toString().trim();
        Log.i(TAG,"_checkVerifyCode");
        // Surrounding spaces in the typed text are trimmed before comparing.
        return (null != mVerifyCode) && verifyCode.equals(mVerifyCode);
    }
    @Override
    public void onSendVerifyCodeFinish(String verifyCode) {
        mVerifyCode = verifyCode;
    }

    /**
     * Created on the main thread, so timer ticks posted here may update the footer views.
     */
    private Handler updateFooter=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Treats zero or less as expired, then stops the timer, makes the footer clickable and
            // turns it into a resend link whose dialog answers with DLG_REQUEST_RESEND_SMS.
            if(remainSenconds<=0){
                //计时结束
                mFooterView.setClickable(true);
                if(mTimer != null){
                    mTimer.cancel();
                    mTimer=null;
                }
                mFooterView.setText(R.string.verify_code_late);
                mFooterView.setTextColor(getResources().getColor(R.color.action_bar_blue));
                mFooterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //收到用户点击重新获取验证码消息,弹出确定对话框；
                        SimpleDialogFragment.createBuilder(VerifyActivity.this, VerifyActivity.this.getSupportFragmentManager())
                                .setPositiveButtonText(R.string.verify_code_resend)
                                .setRequestCode(DLG_REQUEST_RESEND_SMS).show();

                    }
                });
            }else{
                // While counting, the footer shows the formatted remaining seconds, e.g. 29 right
                // after the first tick.
                String footer = getString(R.string.verify_footer, remainSenconds);
                mFooterView.setText(footer);
            }
        }
    };

    private class MyTimerTask extends TimerTask{
        @Override
        public void run() {

            // Runs on the Timer thread, so the view update is handed to updateFooter instead of
            // touching views here.
            remainSenconds--;

            updateFooter.sendEmptyMessage(0);
        }
    }

    // 计时
    private void scheduleTimer() {
        // Cancelling the old timer first keeps two tasks from decrementing remainSenconds together
        // after a resend.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        MyTimerTask myTimerTask = new MyTimerTask();
        remainSenconds = 30;
        // Zero delay makes the first tick run at once, so the count goes from 30 to 29 immediately
        // and then drops by one each second.
        mTimer.schedule(myTimerTask, 0, 1000);
    }

    private void reScheduleTimer(){
        scheduleTimer();
        // Discards the previous code so an old SMS code cannot pass the check while the new
        // request is in flight.
        mVerifyCode =null;
        // The footer stays unclickable until updateFooter sees the countdown expire.
        mFooterView.setClickable(false);
        try {
            RemoteRequestClient.sendVerifyCode(mRawMobile.replaceAll("\\s+", ""), this);
        }catch (RetrofitError e){
            if (e.isNetworkError()) {

            }
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Both the footer resend dialog and the back dialog offered after expiry resend the SMS.
        if(DLG_REQUEST_RESEND_SMS == requestCode || DLG_REQUEST_BACK_AFFIRM == requestCode){
            //重新获取短信
            reScheduleTimer();
        }else if(DLG_REQUEST_BACK_REPEAT_REGISTER == requestCode){
            // For an already registered number, the positive answer logs in with the verified code
            // instead of registering.
            loginToServer(false);
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
        // Either back dialog closes the screen on its negative button; for the waiting dialog the
        // positive button has no handler and simply dismisses it.
        if(DLG_REQUEST_BACK_AFFIRM_WAITING == requestCode || DLG_REQUEST_BACK_AFFIRM == requestCode){
            //退出；
            VerifyActivity.this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        //返回,弹出确定对话框；
        SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(this, VerifyActivity.this.getSupportFragmentManager())
                .setMessage(R.string.verify_dlg_message)
                .setNegativeButtonText(R.string.verify_dlg_negative);
        // Between 1 and 29 seconds the current code is still valid, so the positive button only
        // waits; at 0 or below, or at the initial 30, it resends.
        if(remainSenconds > 0 && remainSenconds < 30){
            //当前验证码尚未失效，不允许重新获取验证码；
            builder.setRequestCode(DLG_REQUEST_BACK_AFFIRM_WAITING).setPositiveButtonText(R.string.verify_dlg_positive_wait);
        }else {
            builder.setRequestCode(DLG_REQUEST_BACK_AFFIRM).setPositiveButtonText(R.string.verify_dlg_positive_resend);
        }
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Drops footer updates still queued from the timer so none run after destruction.
        updateFooter.removeCallbacksAndMessages(null);
        unregSmsContent();
        unbindXMPPService();
    }

    private void regSmsContent() {
        // A Handler made here uses the main looper, so onChange runs on the UI thread and may set
        // the edit text.
        mSmsContent = new SmsContent(new Handler());
        // 注册内容观察者
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,
                mSmsContent);

    }

    private void unregSmsContent() {

        // Pairs with regSmsContent; mSmsContent is always set because onCreate registers it.
        getContentResolver().unregisterContentObserver(mSmsContent);

    }

    /*读取短信内容的类*/
    class SmsContent extends ContentObserver {
        private Cursor cursor = null;
        final String SMS_URI_INBOX = "content://sms/inbox";

        public SmsContent(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // 把消息生成一个Uri对象
            Uri uri = Uri.parse(SMS_URI_INBOX);
            String[] projection = new String[]{"_id", "address", "read", "body"};            // 查询的字段
            // Only unread messages from senders starting with 106 are considered.
            String selection = "address  LIKE ? AND read = 0";        // 查询的条件:发送号码以106开头，未读
            String[] selectionArgs = {"106%"};
            // 查询的参数
            cursor = getContentResolver().query(uri, projection, selection, selectionArgs, "_id desc");
            // 按id倒序排序，取最新一条
            if (cursor != null && cursor.getCount()>0) {
                ContentValues values = new ContentValues();
                values.put("read", "1");
                // Moves from before the first row onto the newest matching message, given the
                // descending _id order.
                cursor.moveToNext();
                int smsBodyColumn = cursor.getColumnIndex("body");
                String smsBody = cursor.getString(smsBodyColumn);
                Log.d(TAG,"smsBody received");
                // CommonUtil.getVerifyCode is asked for a 6-character code from the body; setting
                // the text also fires the field's text watcher.
                mEditVerifyCode.setText(CommonUtil.getVerifyCode(smsBody,6));
            }
            // Closed on every change, whether or not a row matched, since a new cursor is opened
            // each time.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
