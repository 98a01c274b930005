/*
 * Collects the current user's name, company, job title, address and an optional avatar, and saves
 * them to finish registration. Saving is chained through EventBus. The click validates input, then
 * either saves directly or first uploads the edited avatar tagged TAG. onAvatarUploadFinish passes
 * the server URL to saveUser, and onUserSaveFinish receives the save result and redirects to the
 * splash screen. Back and swipe are disabled, so the screen is left only by saving or by the
 * toolbar button that restarts registration.
 */
package com.valnetec.yunpian.app.activity.loginandregist;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.cengalabs.flatui.views.FlatButton;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.annotation.Id;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.constant.AppConstant;
import com.valnetec.yunpian.app.database.User;
import com.valnetec.yunpian.app.dynamic.http.utils.ToastUtil;
import com.valnetec.yunpian.app.editor.HeadImageFragment;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.pinyin.ChineseToPinyinHelper;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.io.File;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FillMyInfoActivity extends BaseActivity implements HeadImageFragment.OnHeadImageEditListener {
	public final static String TAG = "FillMyInfoActivity";
	@Id
	private EditText etInputUserName; // 姓名
	@Id
	private EditText etInputComName; // 公司名称
	@Id
	private EditText etInputJobName;  // 职位
	@Id
	private EditText etInputAddrName; // 地址
	@Id 
	private FlatButton fbNextStep; // 保存按钮
	@Id
	private ScrollView scScroll;
	private String mUserName = "";
	private String mComName = "";
	private String mJobName = "";
	private String mAddrName = "";
	
	/**
	 * 头像图片路径
	 */
	private String mHeadImgUrl = "";
	private static Handler mHandler = new Handler();
	private User mUser; // 当前账号
	private static final int REQUEST_CONTINUE_FILL_CARD_INFO = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fill_personal_info);
		mUser = YunPianApplication.getApplication().getAccount().getCurrentUser(this);
		// Without a current user there is nothing to fill in; returning here also keeps init from
		// calling mUser.getAvatar() on null.
		if (mUser == null) {
			Log.d(TAG, "mUser is null");
			FillMyInfoActivity.this.finish();
			return;
		}
		ToolBarUtil.setToolBar(this, true, R.string.label_switch_account, 1);
		// 不显示返回箭头
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		init();
		setListener();
		getSwipeBack().setEnableGesture(false); // 取消手势滑动关闭
		EventBus.getDefault().register(this);
	}

	private void init() {
		// 设置头像
		Log.d(TAG, "initHead "); 
		// The fragment starts from the user's existing avatar and is handed a freshly generated
		// temp file name for the edited image.
		HeadImageFragment headImageFragment = 
				HeadImageFragment.newInstance(mUser.getAvatar(), CommonUtil.generateTempAvatarName());
		FragmentManager headfm = getSupportFragmentManager();
		FragmentTransaction headft = headfm.beginTransaction();
		headft.replace(R.id.llUserPhotoContainer, headImageFragment);
		headft.commit();
		
		findViewById(R.id.tvRightBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(FillMyInfoActivity.this, RegistFirstStepActivity.class);
				startActivity(intent);
				FillMyInfoActivity.this.finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		//  屏蔽返回
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	
	
	/**
	 * Receives only events posted with tag TAG, the tag saveUser passes to mUser.save. Code 0 sets
	 * the account's card integrity to 0, toasts success and goes to the splash screen. Any other
	 * code is ignored and the form stays open.
	 */
	@Subscriber(tag = TAG)
	private void onUserSaveFinish(ResponseBean.UpdateResult result) {
		Log.d(TAG, "onUserSaveFinish result_code="+result.result_code);
		if (result.result_code == 0) {
			YunPianApplication.getApplication().getAccount().setCardIntegrity(0);
			ToastUtil.showToast(this, getString(R.string.regist_success));
			CommonUtil.redirectToSplash(this);
		}
	}
	
	@Subscriber(tag = TAG)
	private void onAvatarUploadFinish(ResponseBean.HeadImage result) {
		Log.d(TAG, "onAvatarUploadFinish result_code="+result.result_code);
		// A failed upload ends the chain here: saveUser is not called and the profile is not
		// saved.
		if (result.result_code == 0) {
			saveUser(result.ser_url);
		}
	}
	
	/**
	 * Copies the fields set by checkInput into mUser and saves with TAG so that onUserSaveFinish
	 * gets the result. The sort key is the pinyin of the name, and the mobile comes from the
	 * account name. An empty avatar string is passed when no image was edited.
	 */
	private void saveUser(String avatar) {
		YunPianApplication.getApplication().getAccount().getUserId();
		
		mUser.setAvatar(avatar);
		mUser.setName(mUserName);
		String sort_key = ChineseToPinyinHelper.getPinyin(mUserName);
		mUser.setSort_key(sort_key);
		String mobile = YunPianApplication.getApplication().getAccount().getName(); 
		mUser.setMobile(mobile);
		mUser.setCompany(mComName);
		mUser.setPosition(mJobName);
		mUser.setAddress(mAddrName);
		mUser.save(TAG);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setListener() {
		// Read once at setup; checkInput re-reads it before saving, so this value is not the one
		// that gets saved.
		mJobName = etInputJobName.getText().toString().trim();
		// Only the address field is watched. After an address edit, if name, company and address
		// are all non-empty, the button is enabled; this watcher never disables it.
		etInputAddrName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				mUserName = etInputUserName.getText().toString().trim();
				mComName = etInputComName.getText().toString().trim();
				mAddrName = etInputAddrName.getText().toString().trim();
				if (mUserName.length() > 0 && mComName.length() > 0 && mAddrName.length() > 0) {
					fbNextStep.setEnabled(true);
				}
			}
		});

		fbNextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkInput()) {
					// 有头像则先上传头像，上传完成后再保存用户信息
					if (mHeadImgUrl == null || "".equals(mHeadImgUrl)) {
						saveUser("");
					} else {
						User.uploadAvatar(mHeadImgUrl, TAG);
					}
				}
			}
		});

		// Remembers which field has focus on every layout change. Unless the name field is
		// focused, it posts a scroll to the bottom and then gives focus back to that field,
		// because fullScroll moves focus to the bottom-most view. Posting defers the scroll until
		// the current layout pass has finished.
		scScroll.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			View currentHasFoucs;
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				if (etInputUserName.hasFocus()) {
					currentHasFoucs = etInputUserName;
				}
				if (etInputComName.hasFocus()) {
					currentHasFoucs = etInputComName;
				}
				if (etInputJobName.hasFocus()) {
					currentHasFoucs = etInputJobName;
				}
				if (etInputAddrName.hasFocus()) {
					currentHasFoucs = etInputAddrName;
				}
				if (!etInputUserName.hasFocus()) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							scScroll.fullScroll(ScrollView.FOCUS_DOWN);
							if (currentHasFoucs != null) {
								currentHasFoucs.requestFocus();
							}
						}
					});
				}
			}
		});
	}
	/**
	 * 非空校验
	 */
	private boolean checkInput() {
		// Job title is optional. Name, company and address are required and checked in that order,
		// focusing the first empty one. Values are trimmed, so "  " counts as empty.
		boolean flag = false;
		mUserName = etInputUserName.getText().toString().trim();
		mComName = etInputComName.getText().toString().trim();
		mAddrName = etInputAddrName.getText().toString().trim();
		mJobName = etInputJobName.getText().toString().trim();
		if (mUserName.length() <= 0) {
			etInputUserName.requestFocus();
			Toast.makeText(FillMyInfoActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
		} else if (mComName.length() <= 0){
			etInputComName.requestFocus();
			Toast.makeText(FillMyInfoActivity.this, "公司名称不能为空", Toast.LENGTH_SHORT).show();
		} else if (mAddrName.length() <= 0) {
			etInputAddrName.requestFocus();
			Toast.makeText(FillMyInfoActivity.this, "地址不能为空", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		
		return flag;
	}
	
	/**
	 * 头像编辑完毕回调
	 * @param headImgUrl
	 */
	@Override
	public void onHeadImageEditFinish(String headImgUrl) {
		// The fragment reports a file name relative to AppConstant.APP_ROOT_DIR, which is renamed
		// to a new temp name after deleting any file already there. mHeadImgUrl is updated only if
		// the rename succeeds; otherwise it keeps its previous value.
		File tempImgFile = new File(AppConstant.APP_ROOT_DIR, headImgUrl);
		String newImgName = CommonUtil.generateTempAvatarName();
		String newPath = AppConstant.APP_ROOT_DIR + newImgName;
		File newFile = new File(newPath);
		if (newFile.exists()) {
			newFile.delete();
		}
		if (tempImgFile.renameTo(new File(newPath))) {
			LogUtil.i("rename succes");
			mHeadImgUrl = newPath;
		}
		LogUtil.i("headImgUrl : " + mHeadImgUrl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CONTINUE_FILL_CARD_INFO && resultCode == RESULT_OK) {
			CommonUtil.redirectToSplash(this);
		}
	}
}
