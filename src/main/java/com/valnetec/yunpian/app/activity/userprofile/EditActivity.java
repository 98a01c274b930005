/*
 * Lets the user edit one field of the current user's profile, picked by the column name and
 * current value passed as intent extras. EditAttr.getAttr supplies the title, length bounds,
 * character rule and flags. These decide which limit hint is shown and whether the area-code
 * picker appears. Tapping tvRightBtn validates the text, writes it into the User and calls save
 * with this class's tag. The screen closes only when an UpdateResult with code 0 arrives on the
 * EventBus under that same tag, while a picked area code comes back from SelectAreaActivity
 * through onActivityResult.
 */
package com.valnetec.yunpian.app.activity.userprofile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.annotation.Id;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.database.User;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class EditActivity extends BaseActivity {

	private static final String TAG = "EditActivity";

	/**
	 * Callers put the column and value under the first two keys, and SelectAreaActivity returns
	 * its chosen code under ARG_EDIT_AREA.
	 */
	public static final String ARG_EDIT_COLUMN = "ARG_EDIT_COLUMN", ARG_EDIT_VALUE = "ARG_EDIT_VALUE",
		ARG_EDIT_AREA = "ARG_EDIT_AREA";
	public static final int REQUEST_SELECT_AREA = 1;

	/**
	 * Area prefix written before a mobile number on save. It keeps this default unless a code is
	 * parsed from the stored value or picked in SelectAreaActivity.
	 */
	private String mArea = "+86";
	private String mColumn, mValue;
	private User mUser;

	@Id private EditText etEditName;
	@Id private TextView tvError, tvLimit, tvRightBtn, tvAreaCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_user_info);
		ToolBarUtil.setToolBar(this, true, R.string.save, 1);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// mColumn must be a column EditAttr.getAttr knows. For any other name getAttr returns null
		// and editAttr.title throws.
		Bundle bundle = getIntent().getExtras();
		mColumn = bundle.getString(ARG_EDIT_COLUMN);
		mValue = bundle.getString(ARG_EDIT_VALUE);

		tvRightBtn.setTextColor(getResources().getColor(R.color.app_font_green));

		mUser = YunPianApplication.getApplication().getAccount().getCurrentUser(this);

		final EditAttr editAttr = EditAttr.getAttr(mColumn);
		ToolBarUtil.setTitle(this, editAttr.title);

		etEditName.setGravity(Gravity.TOP);
		etEditName.setSingleLine(false);
		etEditName.setHorizontallyScrolling(false);

		// 如果是输入姓名或学校
		if (editAttr.is_name_and_school) {
			// At most one hint branch runs, chosen by the flags set in getAttr. For example "name"
			// sets is_name_and_school with bounds 2 and 10, so the hint shows 2-10.
			tvLimit.setVisibility(View.VISIBLE);
			tvLimit.setText("字(含英文)数限制在" + editAttr.minLen + "-" + editAttr.maxLen + "个字，不得有符号和数字");
		} else if (editAttr.is_supply_address) {
			tvLimit.setVisibility(View.VISIBLE);
			tvLimit.setText("字(含英文和符号)数限制在" + editAttr.minLen + "-" + editAttr.maxLen + "个字");
		}
		else if(editAttr.is_company) {
			tvLimit.setVisibility(View.VISIBLE);
			tvLimit.setText("字(含英文)数限制在" + editAttr.minLen + "-" + editAttr.maxLen + "个字");
		}
		else {
			tvLimit.setVisibility(View.GONE);
		}

		Log.d(TAG, "is_mobile=" + editAttr.is_mobile);
		if (editAttr.is_mobile) {

			tvAreaCode.setVisibility(View.VISIBLE);

			// The trimmed value is split on single spaces. "+852 12345678" gives area "+852" and
			// number "12345678", while "13800000000" or an empty value gives one element and takes
			// the first branch.
			String[] s = mValue.trim().split(" ");

			// 如果没有空格
			if (s.length == 1) {
				tvAreaCode.setText(R.string.china_area);
				etEditName.setText(s[0]);
			}
			// 有空格：区号和号码
			else if(s.length >= 2) {
				// With more than two parts only the first two are used.
				mArea = s[0];
				tvAreaCode.setText(s[0]);
				etEditName.setText(s[1]);
				etEditName.setSelection(s[1].length());
			}
			// 没有内容
			else {
				tvAreaCode.setText(R.string.china_area);
				etEditName.setText("");
			}

			// 打开区号选择页
			tvAreaCode.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(EditActivity.this, SelectAreaActivity.class);
					// onActivityResult checks for this same REQUEST_SELECT_AREA.
					startActivityForResult(intent, REQUEST_SELECT_AREA);
				}
			});

		}
		else {
			tvAreaCode.setVisibility(View.GONE);
			etEditName.setText(mValue);
			// mValue must be non-null here, since its length places the caret at the end.
			etEditName.setSelection(mValue.length());
		}

		tvRightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// For columns flagged is_delete, an empty field skips every check and stores an
				// empty value. Other input must pass the character check first, then the length
				// check, and each failure shows its message and returns without saving.
				String str = etEditName.getText().toString();
				Log.d(TAG, "onClick str=" + str);

				// 可以删除的列
				if (editAttr.is_delete && str.equals(""))
					mUser.setProperty(mColumn, "");
				else {

					if (!EditAttr.is_char_valid(str, editAttr.char_type)) {
						tvError.setVisibility(View.VISIBLE);
						tvError.setText("*输入含有非法字符，请重新输入");
						return;
					}

					if (!EditAttr.is_num_valid(str, editAttr.minLen, editAttr.maxLen)) {
						tvError.setVisibility(View.VISIBLE);
						tvError.setText("*长度不合法，请重新输入");
						return;
					}

					// Mobile values are stored as area, space, number, such as "+86 13800000000".
					// That is the form the split above parses back.
					tvError.setVisibility(View.GONE);

					if (editAttr.is_mobile)
						mUser.setProperty(mColumn, mArea + " " + str);
					else
						mUser.setProperty(mColumn, str);
				}

				// Passing TAG ties this save to onUserSaveFinish, which subscribes under the same
				// tag. The activity stays open until that result arrives.
				mUser.save(TAG);

				Log.d(TAG, "WEIXIN=" + str);
			}
		});

		// Paired with the unregister in onDestroy, so the bus stops delivering to this activity
		// once it is destroyed.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the area picker updates mArea and the label. A cancelled pick leaves
		// both unchanged.
		if (REQUEST_SELECT_AREA == requestCode && Activity.RESULT_OK == resultCode) {
			mArea = data.getStringExtra(ARG_EDIT_AREA);
			Log.d(TAG, "mArea=" + mArea);
			tvAreaCode.setText(mArea);
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Receives events posted under the tag "EditActivity". Any nonzero result_code leaves the
	 * screen open.
	 */
	@Subscriber(tag = TAG)
	private void onUserSaveFinish(ResponseBean.UpdateResult result) {
		Log.d(TAG, "onUserSaveFinish result_code=" + result.result_code);
		if (result.result_code == 0)
			finish();
	}
}
