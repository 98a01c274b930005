package com.valnetec.yunpian.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;

/**
 * A spinner with a tip line. The content is built once, by show() or by an early onCreate call;
 * the tip can be set before or after.
 */
public class LoadingDialog extends Dialog {

	private TextView mTipView;
	private String mTipInfo;

	public LoadingDialog(Context context) {
		super(context, R.style.loading_dialog);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mTipView == null) {
			setContentView(R.layout.loadingdialog);
			mTipView = (TextView) findViewById(R.id.loadingdialog_message);
			setTipInfo(mTipInfo);
		}
	}

	public void setTipInfo(String tipInfo) {
		mTipInfo = tipInfo;
		if (mTipView != null && tipInfo != null) {
			mTipView.setText(tipInfo);
		}
	}
}
