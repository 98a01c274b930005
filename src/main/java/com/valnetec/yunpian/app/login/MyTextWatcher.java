/*
 * Makes a button clickable with the grass theme only when every watched EditText holds non-blank
 * text, and otherwise unclickable with the mygrass theme. Owners register one instance on each
 * field in the list, so any edit rechecks the whole list.
 */
package com.valnetec.yunpian.app.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.cengalabs.flatui.views.FlatButton;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;

import java.util.ArrayList;

public class MyTextWatcher implements TextWatcher {
	private static final String TAG = MyTextWatcher.class.getSimpleName();
	
	private ArrayList<EditText> mEditTexts;
	private FlatButton mTargetBtn;
	
	public MyTextWatcher(ArrayList<EditText> editTexts, FlatButton targetBtn){
		mEditTexts = editTexts;
		mTargetBtn = targetBtn;
	}
	
	/**
	 * Trims each field and stops at the first blank one, so a field holding only spaces counts as
	 * empty.
	 */
	private void _checkContent(){
		boolean isAllCotent = true;
		for(EditText editText:mEditTexts){
			String content = editText.getText().toString().trim();
			if(0 == content.length()){
				isAllCotent = false;
				break;
			}
		}
		
		if(isAllCotent){
			mTargetBtn.setClickable(true);
			mTargetBtn.getAttributes().setTheme(R.array.grass, YunPianApplication.getApplication().getResources());
		}else{
			mTargetBtn.setClickable(false);
			mTargetBtn.getAttributes().setTheme(R.array.mygrass, YunPianApplication.getApplication().getResources());
		}
	}
	
	/*将输入框内容是否为空的检测结果同步到按钮是否可点击/是否允许提交中 */
	@Override
	public void afterTextChanged(Editable s) {
		// If the field just edited is empty, the button is turned off at once without scanning the
		// other fields.
		if(0 == s.length()){
			mTargetBtn.setClickable(false);
			mTargetBtn.getAttributes().setTheme(R.array.mygrass, YunPianApplication.getApplication().getResources());
			if(1 == mEditTexts.size()){
			}
		}else{
			_checkContent();
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
