/*
 * Shows a text message in a system-alert window sized from a stored screen width, closed by its
 * button or by touching outside. The text is given to the public constructor and copied into the
 * view when onCreate runs initView, after the window's width, type and outside-touch behaviour are
 * set.
 */
package com.valnetec.yunpian.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.information.YYNewSManager;

public class XiaoMoNvDialog extends AlertDialog implements View.OnClickListener {
    public final static String TAG = "XiaoMoNv";
    private TextView xmnText;
    private TextView xmnBtn;
    private String textStr;

    private Context context;

    protected XiaoMoNvDialog(Context context) {
        super(context, R.style.FullHeightDialog);
        this.context = YunPianApplication.getApplication();
    }

    protected XiaoMoNvDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected XiaoMoNvDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public XiaoMoNvDialog(Context context, String textStr) {
        super(context);
        this.textStr = textStr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_xiao_mo_nv);
        Window window = this.getWindow();
        //layoutparmas是用来调节窗口大小的
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Width is the stored sWidth divided by 1.1 and truncated; with the fallback of 400 that
        // is 400 / 1.1 = 363.6, so 363 pixels.
        layoutParams.width = (int) (YYNewSManager.getObscuredSf().getInt("sWidth", 400) / 1.1);
        window.setAttributes(layoutParams);
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT); // 系统级窗口，不依附于 activity
        this.setCanceledOnTouchOutside(true);
        initView();
    }


    private void initView() {
        xmnText = (TextView) this.findViewById(R.id.xmv_text);
        xmnBtn = (TextView) this.findViewById(R.id.xmv_btn);
        xmnBtn.setOnClickListener(this);
        xmnText.setText(textStr);
    }

    /**
     * Both the button and an outside touch only dismiss; no result is reported to anyone.
     */
    @Override
    public void onClick(View v) {
        this.dismiss();
    }
}
