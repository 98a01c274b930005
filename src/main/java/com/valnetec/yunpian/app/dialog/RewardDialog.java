/*
 * Asks for a reward amount in a dialog sized to part of the screen width and checks the entry. The
 * tapped button, tagged with the trimmed text, is passed to the reWardOnClick listener given at
 * construction. Toasts and the screen size use the application context rather than the
 * constructor's context. The balance label can be set only after onCreate has created its view.
 */
package com.valnetec.yunpian.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.dynamic.http.utils.DeviceUtil;
import com.valnetec.yunpian.app.dynamic.http.utils.ToastUtil;
import com.valnetec.yunpian.app.dynamic.utils.ByteUtils;

public class RewardDialog extends AlertDialog {
	private Context context = YunPianApplication.getApplication();
	private TextView magicBeanNumTv;
	public int mMagicBeanBalance;
	public View.OnClickListener reWardOnClick;

	public RewardDialog(Context context, View.OnClickListener reWardOnClick) {
		super(context, R.style.FullHeightDialog);
		this.reWardOnClick = reWardOnClick;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_magicbean_award);
		Window window = getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		// Width is the first value from DeviceUtil.getScreenSize divided by 1.2, so 1080 gives
		// 900.
		p.width = (int) (DeviceUtil.getScreenSize(context)[0] / 1.2);
		window.setAttributes(p);
		setCanceledOnTouchOutside(true);
		// Clearing these flags lets the EditText inside this AlertDialog take focus and receive
		// the soft keyboard, which is then requested visible.
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		final EditText magicBeanEt = (EditText) window.findViewById(R.id.magicbean_award_et);
		magicBeanNumTv=(TextView) window.findViewById(R.id.dialog_message);
		
		View magicBeanLeftBtn = window.findViewById(R.id.dialog_button1);
		magicBeanLeftBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

		View magicBeanRightBtn = window.findViewById(R.id.dialog_button2);
		magicBeanRightBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String textStr = magicBeanEt.getText().toString().trim();
				if (TextUtils.isEmpty(textStr)){
					ToastUtil.showToast(context, "请输入魔豆数");
					return;
				}
				// The listener reads the amount from this view tag, which is set before the checks
				// run.
				v.setTag(textStr);
				if(ByteUtils.isNumeric(magicBeanEt.getText().toString())) {
					int amount;
					// A digit string too large for int throws here and is reported by a toast
					// instead of being passed on. Only amounts above 0 reach the listener, after
					// which the dialog is dismissed.
					try {
						amount = Integer.parseInt(magicBeanEt.getText().toString());
					} catch (NumberFormatException e) {
						ToastUtil.showToast(context, "魔豆数过大");
						return;
					}
					if (amount > 0) {
						reWardOnClick.onClick(v);
						dismiss();
					} else{
						ToastUtil.showToast(context, "魔豆数不能为0");
					}
				}else{
					ToastUtil.showToast(context, "数字中不能包含特殊字符");
				}
			}
		});

	}

	/**
	 * Stores the balance in a public field and shows it in the label.
	 */
	public void setmMagicBeanBalance(int mMagicBeanBalance) {
		this.mMagicBeanBalance = mMagicBeanBalance;
		magicBeanNumTv.setText("当前魔豆剩余总数："+mMagicBeanBalance+"个");
	}
}
