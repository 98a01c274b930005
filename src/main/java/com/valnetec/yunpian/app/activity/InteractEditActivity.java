/*
 * Edits one interaction text, either creating an entry or changing an existing one depending on
 * the IS_EDIT_EXIST flag sent by InteractActivity. onCreate reads the extras, pre-fills the text,
 * opens the soft keyboard after a delay and caps input at MAX_CONTENT_LEN characters while showing
 * the current length. The save menu item validates the text with checkContent, writes it through
 * InteractionManager as type 1, returns RESULT_OK and closes. The home button asks for
 * confirmation before leaving.
 */
package com.valnetec.yunpian.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.controller.InteractionManager;
import com.valnetec.yunpian.app.dialog.YunDialog;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

/**
 * 互动编辑界面
 * 
 */
public class InteractEditActivity extends BaseActivity {

	private String mItemId;
	private String mContent;
	private int mUid;
	private int _id;
	private boolean isEditExist;
	private InteractionManager mInteractionCon;
	/**
	 * Static, so every instance of this class shares the value; it is recomputed on each text
	 * change before afterTextChanged reads it.
	 */
	private static int restContentLength = 140;

	private static final int MAX_CONTENT_LEN = 140;
	private EditText mEditRemark;
	private TextView mNumberShow;
	private YunDialog mYunDialog;
	private InputMethodManager mInputMethodManager;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interact_edit);
		ToolBarUtil.setToolBar(this);
		Bundle bundle = getIntent().getExtras();//得到传入的参数
		// Without extras there is nothing to edit, so the screen closes and no views or listeners
		// are wired.
		if (bundle == null) {
			finish();
		} else { //如果传送过来Bundle，则将在编辑界面显示出来
			mUid = bundle.getInt(InteractActivity.REMARK_UID);
			isEditExist = bundle.getBoolean(InteractActivity.IS_EDIT_EXIST);
			if(isEditExist){
				_id = bundle.getInt("_id");
			}
			mItemId = bundle.getString(InteractActivity.REMARK_ITEMID);
			mContent = bundle.getString(InteractActivity.REMARK_CONTENT);
			mEditRemark = (EditText) findViewById(R.id.et_edit_interact);
			mNumberShow = (TextView) this.findViewById(R.id.tv_number);
			if (mContent != null) {
				mEditRemark.setText(mContent);
				mEditRemark.setSelection(mContent.length());//设置光标在最后一位
			}
			// 自动弹出输入软键盘
			mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mInputMethodManager.showSoftInput(mEditRemark, 0);
				}
			}, 500);//延迟显示软件盘

			mEditRemark.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Example: 142 characters leaves -2.
					restContentLength = MAX_CONTENT_LEN - s.length();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable editable) {
					// Overflow is cut from index 140 to the end. For example, pasting into 139
					// characters to reach 145 deletes 5. That delete fires the watcher again with
					// exactly 0 left, so the count shown does not pass 140.
					if ((restContentLength < 0)) {
						editable.delete(MAX_CONTENT_LEN, mEditRemark.getText().length());
					}
					int inputLength = mEditRemark.getText().length();
					mNumberShow.setText(inputLength + "");
				}
			});
		}
	}


	/**
	 * 判断备注内容是否合法
	 */
	private boolean checkContent(String content) {

		// null yields false without any toast.
		if (content != null) {
			String defaultInfo = getResources().getString(R.string.default_interact_info);
			// Text equal to default_interact_info counts as unedited, empty text or text over 140
			// characters gets the length error, and anything else is valid.
			if(defaultInfo.equals(content)){
				CommonUtil.showToast(R.string.remark_no_edit, Toast.LENGTH_LONG);
			}else if (content.length() > MAX_CONTENT_LEN || content.length() == 0) {
				CommonUtil.showToast(R.string.remark_length_error, Toast.LENGTH_LONG);
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 保存号友备注
	 */
	private boolean saveRemark() {
		String content = mEditRemark.getText().toString();
		if (checkContent(content)) {
			if (mInteractionCon == null) {
				mInteractionCon = new InteractionManager(this);
			}
			
			// isEditExist chooses between updating the row whose _id came from the list screen and
			// inserting a new one; both write type 1, the type the list screen treats as editable.
			if(isEditExist){
				mInteractionCon.updateInteraction(_id, mUid, 1, content);
			}else{
				mInteractionCon.addInteractionByType(mUid, 1, content);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_remark_edit, menu);
		return true;
	}

	/**
	 * 点击Menu中的按钮
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			showDialog();
		} else if (id == R.id.menu_save) {
			// When validation fails the screen stays open, and the toast from checkContent
			// explains why.
			if (saveRemark()) {
				setResult(RESULT_OK);
				finish();

			}
		}
		return super.onOptionsItemSelected(item);
	}

	private void showDialog() {
		String tipInfo = getResources().getString(R.string.exit_assure);
		mYunDialog = new YunDialog(this, R.string.oper_assure, R.string.exit, R.string.cancel, new YunDialog.OnClickListener() {
			@Override
			public void cancelClick() {
				mYunDialog.dismiss();
			}

			@Override
			public void commitClick(String content) {
				mYunDialog.dismiss();
				// Confirming exit also returns RESULT_OK, so InteractActivity starts a push just
				// as it does after a save.
				setResult(RESULT_OK);
				finish();
			}
		});
		mYunDialog.show();
		mYunDialog.setTipInfo(tipInfo);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// An open dialog is dismissed and released so it is not left attached to the finished
		// activity.
		if (mYunDialog != null) {
			mYunDialog.dismiss();
			mYunDialog = null;
		}
	}

}
