/*
 * Takes a new password twice, requires at least 6 characters and an exact match, and then calls
 * change_passwd on a worker thread, using the stored user's name as the mobile. The worker thread
 * touches no views; it posts an error or success message to handler, which runs on the main
 * thread. There the handler either shows a failure toast or opens the splash screen. MyTextWatcher
 * keeps the button unclickable until both fields are non-blank.
 */
package com.valnetec.yunpian.app.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.valnetec.yunpian.app.network.BaseApiService;
import com.valnetec.yunpian.app.network.RemoteApiService;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.ArrayList;

import retrofit.RetrofitError;

public class ResetPasswdActivity extends ActionBarActivity {
	private String TAG = ResetPasswdActivity.class.getName();

	/**
	 * Message codes the worker thread sends to handler.
	 */
	private static final int ID_CHANGE_PASSWD_ERROR = 100;
	private static final int ID_CHANGE_PASSWD_SUCCESS = 101;

	private EditText mNewPasswd;
	private EditText mNewPasswdCheck;

	private FlatButton mBtnChange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_passwd);

		initView();
	}

	private void initView() {
		mNewPasswd = (EditText) findViewById(R.id.edit_new_passwd);
		mNewPasswdCheck = (EditText) findViewById(R.id.edit_check_new_passwd);
		mBtnChange = (FlatButton) findViewById(R.id.btn_change);

		ArrayList<EditText> editTexts = new ArrayList<EditText>();
		editTexts.add(mNewPasswd);
		editTexts.add(mNewPasswdCheck);
		TextWatcher textWatcher = new MyTextWatcher(editTexts, mBtnChange);
		mNewPasswd.addTextChangedListener(textWatcher);
		mNewPasswdCheck.addTextChangedListener(textWatcher);

		mBtnChange.setOnClickListener(operBtnChange);
	}

	private View.OnClickListener operBtnChange = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			final String newPasswd = mNewPasswd.getText().toString();
			// The length is checked on untrimmed text, so "12345 " (six characters) passes.
			if (newPasswd == null || newPasswd.length() < 6) {
				CommonUtil.showToast("密码长度不能小于6位", Toast.LENGTH_SHORT);
				return;
			}
			String newCheckPasswd = mNewPasswdCheck.getText().toString();
			// Exact comparison: "abcdef" and "abcdef " count as different.
			if (!newCheckPasswd.equals(newPasswd)) {
				CommonUtil.showToast(R.string.new_passwd_not_same, Toast.LENGTH_LONG);
			} else {
				// The synchronous Retrofit call blocks, so it runs on its own thread.
				Thread StartMsgThread = new Thread() {
					public void run() {
						BaseApiService.AuthInterface authInterface = RemoteApiService
								.getAuthInterface();
						String mobile = YunPianApplication.getApplication()
								.getUser_2().getName();
						BaseApiService.BaseResult result = null;
						try {
							result = authInterface.change_passwd(newPasswd,
									mobile);
						} catch (RetrofitError error) {
							// A transport or HTTP error is reported the same way as a rejected
							// change.
							handler.sendEmptyMessage(ID_CHANGE_PASSWD_ERROR);
							return;
						}

						// A non-zero code is logged with the mobile before the failure is
						// reported.
						if (result.result_code != 0) {
							Log.d(TAG, "change_passwd: result_code = "
									+ result.result_code + " mobile:"
									+ mobile);

							handler.sendEmptyMessage(ID_CHANGE_PASSWD_ERROR);
						} else {
							handler.sendEmptyMessage(ID_CHANGE_PASSWD_SUCCESS);
						}
					}
				};
				StartMsgThread.start();

			}

		}
	};

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch the UI. Any message other than the error code counts as success.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == ID_CHANGE_PASSWD_ERROR) {
				CommonUtil.showToast("修改密码失败", Toast.LENGTH_SHORT);
				return;
			}
			CommonUtil.redirectToSplash(false, ResetPasswdActivity.this);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed and nothing else happens.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
