/*
 * Lets the signed-in user change their password by entering the old password, a new one and a
 * confirmation. Each field's TextWatcher copies its text into a cached string and re-evaluates
 * isShowConf, so the toolbar save button is enabled only while all three are non-empty. Pressing
 * it runs checkInput, shows the loading dialog and sends the request through RemoteRequestClient
 * with this activity as listener. onChangePwdFinish then closes the dialog and reports the result.
 */
package com.valnetec.yunpian.app.activity.loginandregist;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.annotation.Id;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.dialog.LoadingDialog;
import com.valnetec.yunpian.app.network2.RemoteRequestClient;
import com.valnetec.yunpian.app.util.ToolBarUtil;

public class ChangePwdActivity extends BaseActivity implements RemoteRequestClient.OnChangePwdListener{
	private static final String TAG = ChangePwdActivity.class.getSimpleName();
	@Id
	private EditText etInputOldPwd; // 旧密码
	@Id
	private EditText etInputNewPwd; // 新密码
	@Id
	private EditText etInputNewPwdConf; // 确认密码
	@Id
	private ImageView ivNewPwdError;
	@Id
	private ImageView ivOldPwdError;
	@Id
	private ImageView ivNewPwdConfError;
	private TextView tvRightBtn; // 保存按钮
	
	private String mOldPwd = "";
	private String mNewPwd = "";
	private String mNewPwdConf = "";
	
	private LoadingDialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		// 设置ToolBar
		ToolBarUtil.setToolBar(this, true, R.string.btn_confim, 1);
		// Not an @Id field, so it is looked up by hand; setListener below dereferences it, so this
		// lookup must come first.
		tvRightBtn = (TextView) findViewById(R.id.tvRightBtn);
		tvRightBtn.setTextColor(getResources().getColor(R.color.magic_cube_search_frame));
		setListener();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			ChangePwdActivity.this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void setListener() {
		etInputOldPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				mOldPwd = etInputOldPwd.getText().toString();
				
				if (isShowConf()) {
					tvRightBtn.setEnabled(true);
				} else {
					tvRightBtn.setEnabled(false);
				}
			}
		});
		
		etInputNewPwd.addTextChangedListener(new TextWatcher() {
			// Holds the text as it was before the current edit, so afterTextChanged can tell
			// typing from deleting.
			String beforeStr = "";
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				beforeStr = s.toString();
			}
			
			@Override
			public void afterTextChanged(Editable s) { 
				mNewPwd = etInputNewPwd.getText().toString();
				// Only growing text is checked for spaces. Typing "ab" then " " gives length 3 > 2
				// and shows the error icon and a toast. Deleting back to "ab" (2 < 3) hides the
				// icon again.
				if (mNewPwd.length() > beforeStr.length()) {
					if (mNewPwd.contains(" ")) {
						ivNewPwdError.setVisibility(View.VISIBLE);
						Toast.makeText(ChangePwdActivity.this, "密码不能包含空格字符", Toast.LENGTH_SHORT).show();
					}
				} else {
					ivNewPwdError.setVisibility(View.GONE);
				}
				
				if (isShowConf()) {
					tvRightBtn.setEnabled(true);
				} else {
					tvRightBtn.setEnabled(false);
				}
			}
		});
		
		etInputNewPwdConf.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				mNewPwdConf = etInputNewPwdConf.getText().toString();
				if (isShowConf()) {
					tvRightBtn.setEnabled(true);
				} else {
					tvRightBtn.setEnabled(false);
				}
			}
		});
		
		tvRightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (checkInput()) {
					showDialog();
					String userId = YunPianApplication.getApplication().getAccount().getUserId() + "";
					RemoteRequestClient.changePwd(mNewPwd, userId, mOldPwd, ChangePwdActivity.this);
				}
			}
		});
	}
	
	/**
	 * True only when the old, new and confirm fields are all non-empty; it checks presence, not
	 * whether the passwords are valid or match.
	 */
	private boolean isShowConf() {
		if (mNewPwdConf.length() > 0 && mNewPwd.length() > 0 && mOldPwd.length() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Stops at the first failing check, showing an error icon and a toast: an empty new password,
	 * a space in it, fewer than 6 characters, then a confirmation that differs. For example
	 * "12345" fails on length, and "123456" confirmed as "123457" fails on the mismatch. The old
	 * password is not checked here.
	 */
	private boolean checkInput() {
		boolean flag = false;
		if (TextUtils.isEmpty(mNewPwd)) {
			ivNewPwdError.setVisibility(View.VISIBLE);
			Toast.makeText(ChangePwdActivity.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (mNewPwd.contains(" ")) {
			ivNewPwdError.setVisibility(View.VISIBLE);
			Toast.makeText(ChangePwdActivity.this, "密码不能包含空格字符", Toast.LENGTH_SHORT).show();
		} else {
			ivNewPwdError.setVisibility(View.GONE);
			if (mNewPwd.length() < 6) {
				ivNewPwdError.setVisibility(View.VISIBLE);
				Toast.makeText(ChangePwdActivity.this, "密码长度不能少于6位", Toast.LENGTH_SHORT).show();
			} else {
				ivNewPwdError.setVisibility(View.GONE);
				mNewPwdConf = etInputNewPwdConf.getText().toString();
				if (!mNewPwdConf.equals(mNewPwd)) {
					ivNewPwdConfError.setVisibility(View.VISIBLE);
					Toast.makeText(ChangePwdActivity.this, "两次密码输入不一致，请重新输入", Toast.LENGTH_SHORT).show();
				} else {
					flag = true;
					ivNewPwdConfError.setVisibility(View.GONE);
				}
			}
		}
		return flag;
	}
	
	/**
	 * The dialog is created once and reused on later attempts; touches outside it do not dismiss
	 * it, so it stays up until onChangePwdFinish.
	 */
	private void showDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.show();
		loadingDialog.setTipInfo("正在验证手机号");
		loadingDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onChangePwdFinish(int resultCode) {
		loadingDialog.dismiss();
		// Code 0 means success and closes the screen, and 1 means the old password was wrong. Any
		// other code is reported as a network failure. On failure the screen stays open so the
		// user can retry.
		if (resultCode == 0) {
			Toast.makeText(ChangePwdActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
			finish();
		} else if (resultCode == 1) {
			Toast.makeText(ChangePwdActivity.this, "原密码不正确", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(ChangePwdActivity.this, "网络错误，修改密码失败", Toast.LENGTH_SHORT).show();
		}
	}
}
