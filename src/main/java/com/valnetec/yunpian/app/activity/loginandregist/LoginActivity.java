/*
 * Shows the login form, keeps the login button's enabled state and the avatar in step with what is
 * typed, and hands the credentials to LoginManager. onCreate builds the loading dialog. initView
 * then fills in the user name from the launching Intent, or else from the saved current-user
 * preferences, and setListener wires up the inputs. The userName and userPwd fields are shared by
 * the text watchers, the login callbacks and the dismiss listener, so each of these updates them
 * before asking LoginManager whether the button may be enabled. A successful login updates the
 * application Account, registers for push, and posts to the Handler, which picks the next screen
 * and closes the dialog.
 */
package com.valnetec.yunpian.app.activity.loginandregist;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.account.Account;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.controller.LoginManager;
import com.valnetec.yunpian.app.dialog.LoadingDialog;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.JPushUtil;
import com.valnetec.yunpian.app.util.ObscuredSharedPreferences;
import com.valnetec.yunpian.app.util.XmlUtil;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 登录
 * 
 */
public class LoginActivity extends BaseActivity {

	// 传递用户名信息
	public static final String ARG_ACCOUNT_NAME = "mobile";

	/**
	 * Message codes posted from the login success callback: COMPLETED_INFO leads to the splash
	 * redirect and NOT_COMPLETED_INFO to the fill-in-profile screen.
	 */
	private static final int COMPLETED_INFO = 1;
	private static final int NOT_COMPLETED_INFO = 2;

	private ImageView ivDelName, ivDelPwd;
	private EditText etInputUserName, etInputUserPwd;
	private TextView btnLogin, btnRegister, btnForgetPwd;
	private ScrollView scrollView;
	private RoundedImageView ivUserPhoto;
	private TextView currentFocusView; // 当前获取焦点的View
	private String userName, userPwd;
	private LoadingDialog loadingDialog; // 圆形进度对话框
	private LoginManager mLoginManage;

	/**
	 * Navigation runs here, on the thread that created the handler, after the success callback
	 * posts a code. The dialog is dismissed after the next screen is started, and that dismissal
	 * also makes the dismiss listener re-check the login button.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == COMPLETED_INFO) {
				CommonUtil.redirectToSplash(LoginActivity.this);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			} else if (msg.what == NOT_COMPLETED_INFO) {
				Intent intent = new Intent(LoginActivity.this,
						FillMyInfoActivity.class);
				startActivity(intent);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// Built once per activity and reused for every login attempt; setListener and the login
		// callbacks rely on it existing.
		loadingDialog = new LoadingDialog(this);
		loadingDialog.onCreate(savedInstanceState);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setTipInfo(getString(R.string.login_ing));

		// Must be created before initView, which asks it for account exceptions and for the button
		// state.
		mLoginManage = new LoginManager(this);
		initView();
		setListener();
	}

	/**
	 * 初始化界面元素
	 */
	private void initView() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		ivUserPhoto = (RoundedImageView) findViewById(R.id.ivUserPhoto);
		etInputUserName = (EditText) findViewById(R.id.etInputUserName);
		etInputUserPwd = (EditText) findViewById(R.id.etInputUserPwd);
		btnLogin = (TextView) findViewById(R.id.btnLogin);
		btnForgetPwd = (TextView) findViewById(R.id.tvForgetPwd);
		btnRegister = (TextView) findViewById(R.id.tvRegister);
		ivDelName = (ImageView) findViewById(R.id.ivDelName);
		ivDelPwd = (ImageView) findViewById(R.id.ivDelPwd);
		Intent intent = getIntent();
		// 检测账户异常情况
		String exception = mLoginManage.checkAccountException(getIntent());
		// A non-empty message taken from the launching Intent opens a dialog, and onDestroy hides
		// it through the same manager.
		if (!TextUtils.isEmpty(exception)) {
			mLoginManage.showExceptionDialog(this, exception);
		}
		// When the Intent has no mobile extra, getStringExtra returns null and the length call
		// below throws, so control goes to the catch block, which restores the last saved name
		// instead. In that branch the button is enabled without checking the password.
		try {
			// 检测Intent中是否带有手机号，如果有，进行数据补填
			userName = intent.getStringExtra(ARG_ACCOUNT_NAME);
			etInputUserName.setText(intent.getStringExtra(ARG_ACCOUNT_NAME));
			// Places the cursor after the filled-in text.
			etInputUserName.setSelection(intent.getStringExtra(ARG_ACCOUNT_NAME)
					.length());
			setLoginBtnEnable(mLoginManage.isLoginBtnEnable(userName, userPwd));
			setUserHeadByUName();
			ivDelName.setVisibility(View.VISIBLE);
			ivDelPwd.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			// 没有传入手机号时，填入上次登录的用户名
			SharedPreferences pres = ObscuredSharedPreferences.getPrefs(this,
					"currentUser", MODE_PRIVATE);
			// An empty default means no user was saved, and the form is then left blank.
			String name = pres.getString("name", "");
			if (!"".equals(name)) {
				etInputUserName.setText(name);
				userName = name;
				etInputUserName.setSelection(name.length());
				setLoginBtnEnable(true);
				ivDelName.setVisibility(View.VISIBLE);
				setUserHeadByUName();
			}
		}

	}

	/**
	 * 设置事件监听
	 */
	private void setListener() {
		// login() disables the button while a request runs; each dismissal re-checks the current
		// inputs, so the button comes back only if they are still valid.
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				setLoginBtnEnable(mLoginManage.isLoginBtnEnable(userName,
						userPwd));
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
		// 用户名输入框文本监听事件
		etInputUserName.addTextChangedListener(new TextWatcher() {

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
				// The trimmed name is cached so that the avatar lookup, the enable check and the
				// forgot-password screen all see the current value.
				userName = etInputUserName.getText().toString().trim();
				if (userName.length() > 0) {
					ivDelName.setVisibility(View.VISIBLE);
				} else {
					ivDelName.setVisibility(View.GONE);
				}
				setLoginBtnEnable(mLoginManage.isLoginBtnEnable(userName,
						userPwd));
				setUserHeadByUName(); // 根据用户填入的用户名显示用户头像
			}
		});
		// 用户密码输入框文本监听事件
		etInputUserPwd.addTextChangedListener(new TextWatcher() {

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
				userPwd = etInputUserPwd.getText().toString().trim();
				if (userPwd.length() > 0) {
					ivDelPwd.setVisibility(View.VISIBLE);
				} else {
					ivDelPwd.setVisibility(View.GONE);
				}
				setLoginBtnEnable(mLoginManage.isLoginBtnEnable(userName,
						userPwd));
			}
		});
		// 输入用户名框触摸监听事件
		etInputUserName.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				currentFocusView = etInputUserName;
				// Returning false lets the EditText still handle the touch for focus and cursor
				// placement.
				return false;
			}
		});
		// 输入密码框触摸监听事件
		etInputUserPwd.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				currentFocusView = etInputUserPwd;
				return false;
			}
		});
		// 清除用户名按钮
		ivDelName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the Editable fires the text watcher, which hides this button and
				// refreshes the login button.
				etInputUserName.getEditableText().clear();
				userName = "";
			}
		});
		// 清除密码按钮
		ivDelPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etInputUserPwd.getEditableText().clear();
				userPwd = "";
			}
		});

		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						RegistFirstStepActivity.class);
				startActivity(intent);
			}
		});

		btnForgetPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						ForgetPwdFirstStepActivity.class);
				if (CommonUtil.isMobile(userName)) { // 如果用户填入的用户名是手机号，则传递该用户名，这样下个界面可预先输入该手机号
					intent.putExtra(ARG_ACCOUNT_NAME, userName);
				}
				startActivity(intent);

			}
		});

	}

	/**
	 * 设置登录按钮是否可用
	 * 
	 * @param flag
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setLoginBtnEnable(boolean flag) {
		// View.setBackground needs API 16, which is why the method targets Jelly Bean; the enabled
		// flag and the drawable always change together.
		if (flag) {
			btnLogin.setEnabled(true);
			btnLogin.setBackground(getResources().getDrawable(
					R.drawable.bg_btn_green_enable));
		} else {
			btnLogin.setEnabled(false);
			btnLogin.setBackground(getResources().getDrawable(
					R.drawable.bg_btn_green_not_enable));
		}
	}

	// 收到新的Intent时，自动填充其中带有的用户名
	@Override
	protected void onNewIntent(Intent intent) {
		// Only non-null intents are passed on. Unlike initView, autoFillData neither moves the
		// cursor nor shows the clear buttons, and it swallows any exception.
		if (intent != null) {
			autoFillData(intent);
		}
	};

	/**
	 * 自动填充用户名数据
	 * 
	 * @param intent
	 */
	private void autoFillData(Intent intent) {
		try {
			userName = intent.getStringExtra(ARG_ACCOUNT_NAME);
			etInputUserName.setText(userName);
			setLoginBtnEnable(mLoginManage.isLoginBtnEnable(userName, userPwd));
			setUserHeadByUName();
		} catch (Exception e) {

		}
	}

	/**
	 * 根据用户名显示用户头像
	 */
	private void setUserHeadByUName() {
		try {
			// Looks up a stored avatar URL for the typed name; null or empty falls back to the
			// default head. Any exception only prints its stack trace and leaves the previous
			// image in place.
			String photoUrl = XmlUtil.getUserHeadByPhone(this, userName);
			if (photoUrl != null && !"".equals(photoUrl)) {
				CommonUtil.loadImage(ivUserPhoto, photoUrl, null);
			} else {
				ivUserPhoto.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_default_head));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户登录方法
	 */
	private void login() {
		// 获取输入的用户名和密码
		userName = etInputUserName.getText().toString().trim();
		// The password is read untrimmed here, while the watcher's copy used for the enable check
		// is trimmed.
		userPwd = etInputUserPwd.getText().toString();
		mLoginManage.setLoginListener(new LoginManager.OnLoginListener() {

			@Override
			public void sucess(int userId, String external_user_id,
					int card_integrity, long login_server_timestamp,
					String token, int tokenExpireTime) {
				// Whitespace anywhere in the name is removed before it is stored, so "138 1234"
				// becomes "1381234".
				String mobile = userName.replaceAll("\\s+", "");
				Account account = YunPianApplication.getApplication()
						.getAccount();
				account.updateUserData(mobile, userId, external_user_id,
						login_server_timestamp, token, tokenExpireTime);
				int cardIntegrity = card_integrity;
				regJPuch(userId);
				// A server value of 0 stores integrity 1 on the Account and routes to
				// FillMyInfoActivity. Any other value stores 0 and goes to the splash redirect, so
				// the stored flag is the inverse of the server's.
				if (cardIntegrity == 0) {
					account.setCardIntegrity(1);
					handler.sendEmptyMessage(NOT_COMPLETED_INFO);
					// 如果手机用户的个人信息不完整，登录成功后需要自动跳转到填写个人信息的界面
				} else {
					account.setCardIntegrity(0);
					handler.sendEmptyMessage(COMPLETED_INFO);

				}

			}

			@Override
			public void passwdError() {
				// Dismissing the dialog re-enables the login button through its dismiss listener.
				etInputUserPwd.requestFocus();
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void notRegisted() {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void netWorkFail() {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
		});
		// Disabled before the network check so that a second tap cannot start another request.
		setLoginBtnEnable(false);
		// 如果没有网络，提示用户
		if (!CommonUtil.isNetworkAvailable()) {
			long nowTime2 = System.currentTimeMillis();
			// nowTime starts at the activity's construction and is reset on every offline tap, so
			// the toast shows only when more than 1000 ms have passed since the previous tap. With
			// taps 600 ms apart, only the first one shows it.
			if (nowTime2 - nowTime > 1000) { // 距上次点击超过1秒才显示Toast提示信息
				CommonUtil.showToast(R.string.tip_network_not_available,
						Toast.LENGTH_SHORT);
			}
			nowTime = nowTime2;
			// Re-enabled directly here because no dialog was shown, so the dismiss listener never
			// fires.
			setLoginBtnEnable(true);
			return;
		} else { // 有网络的情况，显示等待提示框并发起登录
			loadingDialog.show();
			// 调用登录方法
			mLoginManage.login(userName, userPwd);
		}

	}

	private void regJPuch(int userid) {
		// Pairs the device's JPush registration id with the newly logged-in user id.
		String registrationID = JPushUtil.getRegJpushId();
		JPushUtil.getInstance().regJPushClientId(userid, registrationID, 2);
	}

	/**
	 * Time of the last offline login tap, used only to throttle the toast.
	 */
	long nowTime = System.currentTimeMillis();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is cancelled and released only if it is still showing; otherwise the
		// reference is kept.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
			loadingDialog = null;
		}
		mLoginManage.hideExceptionDialog();

	}
}
