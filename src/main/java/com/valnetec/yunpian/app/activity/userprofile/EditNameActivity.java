/*
 * A simpler editor for one profile column that fills the field with the passed value. It shows a
 * length hint unless both bounds are equal. On save it runs the character check and then the
 * length check, with no empty-value shortcut and no area-code handling. Like EditActivity, it
 * saves with its own tag and closes when the matching UpdateResult on the EventBus reports code 0.
 */
package com.valnetec.yunpian.app.activity.userprofile;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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

public class EditNameActivity extends BaseActivity {

	private static final String TAG = "EditNameActivity";

	/**
	 * These are the same key strings as in EditActivity, so either screen reads the same extras.
	 */
	public static final String ARG_EDIT_COLUMN = "ARG_EDIT_COLUMN", ARG_EDIT_VALUE = "ARG_EDIT_VALUE";

	private String mColumn, mValue;
	private User mUser;

	@Id private EditText etEditName;
	@Id private TextView tvError, tvLimit, tvRightBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_user_info);
		ToolBarUtil.setToolBar(this, true, R.string.save, 1);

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
		etEditName.setText(mValue);

		// mValue must be non-null, since its length places the caret at the end of the text.
		etEditName.setSelection(mValue.length());

		// Mobile columns, with bounds of 11 and 11, get no hint. "name" shows 2～10.
		if (editAttr.minLen == editAttr.maxLen)
			tvLimit.setVisibility(View.GONE);
		else {
			tvLimit.setVisibility(View.VISIBLE);
			tvLimit.setText("字数在" + editAttr.minLen + "～" + editAttr.maxLen + "个字");
		}

		tvRightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String str = etEditName.getText().toString();
				Log.d(TAG, "onClick str=" + str);

				// An empty value is always checked here, so clearing a column whose minLen is
				// above 0 is refused.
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

				tvError.setVisibility(View.GONE);

				mUser.setProperty(mColumn, str);
				// TAG routes the save result to onUserSaveFinish below. The screen waits for it
				// before closing.
				mUser.save(TAG);
			}
		});

		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Receives only events posted under "EditNameActivity". Any nonzero result_code keeps the
	 * screen open.
	 */
	@Subscriber(tag = TAG)
	private void onUserSaveFinish(ResponseBean.UpdateResult result) {
		Log.d(TAG, "onUserSaveFinish result_code=" + result.result_code);
		if (result.result_code == 0)
			finish();
	}
}
