/*
 * Shows a message dialog without a title bar whose confirm button closes it and then notifies the
 * listener given to setListener. The constructor's message fills the text view in onCreate, and
 * the setTipInfo overloads replace it later.
 */
package com.valnetec.yunpian.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cengalabs.flatui.views.FlatButton;
import com.valnetec.yunpian.app.R;

/**
 * 提示弹窗
 */
public class TipDialog extends Dialog {

	private String TAG = YunDialog.class.getName();
	private Context mCtx;
	private String mTipInfo;
	private OnClickListener listener;

	private TextView tvTipInfo;
	private FlatButton fbConfirm;
	private FlatButton fbCancel;

    public TipDialog(Context context, String tipInfo) {
        super(context);
        this.mCtx = context;
        mTipInfo = tipInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature request below must still come before setContentView, or Android
        // rejects it.
        super.onCreate(savedInstanceState);
        // 取消标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 视图、控件初始化
        setContentView(R.layout.dialog_tip);
        tvTipInfo = (TextView) findViewById(R.id.tvTipInfo);
        tvTipInfo.setText(mTipInfo);
        fbConfirm = (FlatButton) findViewById(R.id.fbConfirm);

        // 控件事件
        fbConfirm.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal comes before commitClick, so the listener runs with the dialog already
                // closing.
                dismiss();
                listener.commitClick();
            }
        });
    }

    /**
     * Works only after onCreate has found tvTipInfo, and a null text leaves the current message in
     * place.
     */
    public void setTipInfo(String tipInfo) {
        if (tipInfo != null) {
            tvTipInfo.setText(tipInfo);
        }
    }

    public void setTipInfo(int tipInfoResId) {
        String tipInfo = mCtx.getResources().getString(tipInfoResId);
        setTipInfo(tipInfo);
    }

	public void setListener(OnClickListener listener) {
		this.listener = listener;
	}

	public interface OnClickListener{
		void commitClick();
	}
}
