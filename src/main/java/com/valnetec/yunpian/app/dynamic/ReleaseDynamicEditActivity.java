/*
 * Text editor for a post, with a length limit, a live character count, and an expression panel
 * that inserts bracketed codes. The text passes in and out through the static textStr: setListener
 * loads it into the field when non-empty, and finish stores the trimmed text back. Because of
 * that, any call to finish keeps the current text, not only the save button's. The soft keyboard
 * and the expression panel take turns. Touching the field shows the keyboard and hides the panel,
 * while the expression icon toggles the panel and hides the keyboard.
 */
package com.valnetec.yunpian.app.dynamic;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.dynamic.http.utils.ToastUtil;
import com.valnetec.yunpian.app.dynamic.utils.ExpressionsUtils;
import com.valnetec.yunpian.app.dynamic.view.DynamicExpressionView;
import com.valnetec.yunpian.app.util.ToolBarUtil;

public class ReleaseDynamicEditActivity extends com.valnetec.yunpian.app.common.BaseActivity implements View.OnClickListener {

	/**
	 * Shared across launches; holds the text from the last time this screen finished.
	 */
	public static String textStr="";

	public static final String MAX_LENGTH_TAG="maxLength";

	private LinearLayout.LayoutParams height1LayoutParams;
	private LinearLayout.LayoutParams heightWrapLayoutParams;
	private View bottomView;

	private EditText etInput;
	private TextView tvRemainTip;

	// 文本框限制的最大长度
	private int max_length=1000;

	// 文本框剩余多少字提醒
	private int restTitleLength = max_length;

	private InputMethodManager mInputMethodManager;

	private DynamicExpressionView mDynamicExpressionView;

	// 标记表情布局是否隐藏，默认隐藏
	private boolean isExpressionHide = true;

	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_dynamic_edit);

		ToolBarUtil.setToolBar(this, true, R.string.save, 1);

		init();

		setListener();
	}

	private void init() {
		// The limit defaults to 1000 when the extra is missing. restTitleLength was set from the
		// field's initial value, but it is recomputed on the first text change.
		max_length=getIntent().getIntExtra(MAX_LENGTH_TAG, 1000);

		TextView tv = (TextView) this.findViewById(R.id.tvRightBtn);
		tv.setTextColor(getResources().getColor(R.color.app_font_green));


		etInput=(EditText) this.findViewById(R.id.etInput);
		tvRemainTip=(TextView) this.findViewById(R.id.tvRemainTip);
		tvRemainTip.setText("0/" + max_length);
		etInput.setHint(String.format(getString(R.string.text_less_1000), max_length));

		bottomView = findViewById(R.id.comment_item_rl);
		mDynamicExpressionView = (DynamicExpressionView) findViewById(R.id.comment_expression_view);

		 height1LayoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 1);
		 heightWrapLayoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void setListener() {

		mInputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

		etInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				restTitleLength = max_length - s.length();
			}
			// Text beyond max_length is cut from the end. For example, with a limit of 1000,
			// pasting up to 1005 chars gives restTitleLength -5, so chars 1000 to 1005 are
			// deleted. That deletion re-enters the watcher, which then computes 0 and deletes
			// nothing.
			public void afterTextChanged(Editable s) { // 变化之后
				if (restTitleLength < 0) {
					s.delete(max_length, etInput.getText().length());
				}
				int inputLength = etInput.getText().length();
				tvRemainTip.setText(inputLength + "/"
						+ max_length);
			}
		});

		etInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the parent from intercepting the touch so the field can scroll its own
				// text. Returning false lets the EditText still handle the event normally.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				boolean isVisible = mInputMethodManager.showSoftInput(v,
						InputMethodManager.SHOW_FORCED);
				// The panel is hidden only when showSoftInput reports that the request succeeded.
				if (isVisible) {
					bottomView.setVisibility(View.VISIBLE);
					mDynamicExpressionView.setVisibility(View.GONE);
					isExpressionHide = true;
				}
				return false;
			}
		});

		mDynamicExpressionView
				.setIDynamicExpressionListener(mIDynamicExpressionListener);

		if(!TextUtils.isEmpty(textStr)) {
			etInput.setText(ExpressionsUtils.convertNormalStringToSpannableString(
					ReleaseDynamicEditActivity.this, textStr, true));
			int index = etInput.getText().length();
			setSelection(index);
		}
	}

	private void setSelection(int index) {
		CharSequence text = etInput.getText();
		if (text instanceof Spannable)
		{
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, index);
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {

		case R.id.expression_iv:
			if (isExpressionHide) {
				mDynamicExpressionView.setVisibility(View.VISIBLE);
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
				isExpressionHide = false;
			} else {
				mDynamicExpressionView.setVisibility(View.GONE);
				// 标记表情布局隐藏了
				isExpressionHide = true;
			}

			break;
		case R.id.tvRightBtn: {
				mInputMethodManager.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
				finish();
				break;
			}
		default:
			break;
		}
	}

	private DynamicExpressionView.IDynamicExpressionListener mIDynamicExpressionListener = new DynamicExpressionView.IDynamicExpressionListener() {
		@Override
		public void deleteClick() {
			// When the char before the cursor is "]", the whole bracketed code back to the nearest
			// "[" is removed as one unit; otherwise a single char is removed. For example,
			// "hi[smile]" with the cursor at 9 finds "]" at 8 and "[" at 2, so the delete leaves
			// "hi". With the cursor at the start, nothing is deleted.
			int editStart = etInput.getSelectionStart();
			Editable editable = etInput.getText();
			String tempString = etInput.getText().toString().substring(0, editStart);
			int lastop = tempString.lastIndexOf("]");
			if (lastop == editStart - 1) {
				int start = tempString.lastIndexOf("[");
				if (start != -1)
					editable.delete(start, editStart);
				else if (editStart != 0)
					editable.delete(editStart - 1, editStart);
			} else {
				if (editStart != 0)
					editable.delete(editStart - 1, editStart);
			}
		}

		@Override
		public void expressionClick(final String str) {
			// The cursor target is computed before the insert because setText below replaces the
			// content and resets the selection. Math.min keeps the restored cursor within the
			// converted text's length.
			int index = etInput.getSelectionStart() + str.length();
			Editable editable = etInput.getText();

			editable.insert(etInput.getSelectionStart(), str);

			etInput.setText(ExpressionsUtils.convertNormalStringToSpannableString(
					ReleaseDynamicEditActivity.this, etInput.getText().toString(), true));
			setSelection(Math.min(index, etInput.getText().length()));
		}

		@Override
		public void sendClick() {
			ToastUtil.showToast(ReleaseDynamicEditActivity.this, etInput.getText().toString());
		}
	};

	@Override
	public void finish() {
		// Storing the text here, rather than in the save handler, keeps it whichever path calls
		// finish.
		textStr = etInput.getText().toString().trim();
		super.finish();
	}
}
