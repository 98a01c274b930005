/*
 * Shows a non-cancelable warning dialog with a title, a description and a confirm button that only
 * dismisses it. The showDialog factories create it with the CustomLoadingDialog theme, show it,
 * block back-button and outside-touch cancelling, then set the description. The title and
 * description setters write straight into views found in onCreate, so they work only once the
 * dialog has been shown.
 */
package com.valnetec.yunpian.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;

/**
 * 一个简单的对话框
 */
public class WarnTipDialog extends Dialog {
    private TextView tvTitle;
    private TextView tvDescription;
    private TextView btnConfirm;

    public WarnTipDialog(Context context) {
        this(context, R.style.CustomLoadingDialog);
    }

    public WarnTipDialog(Context context, int theme) {
        super(context, theme);
    }

    protected WarnTipDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static WarnTipDialog showDialog(Context context) {
        return showDialog(context, "");
    }

    public static WarnTipDialog showDialog(Context context, String description) {
        WarnTipDialog tipDialog = new WarnTipDialog(context);
        // show() comes before setDescription because showing runs onCreate, which finds
        // tvDescription; setting the text first would reach a view not yet assigned.
        tipDialog.show();
        tipDialog.setCancelable(false);
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.setDescription(description);
        return tipDialog;
    }

    public static WarnTipDialog showDialog(Context context, int resId) {
        return showDialog(context, context.getResources().getString(resId));
    }

    @Override
    public void setTitle(int titleResId) {
        // Overrides Dialog.setTitle(int) so a resource title goes into the layout's own title view
        // rather than the window title.
        setTitle(getContext().getString(titleResId));
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setDescription(int descResId) {
        setDescription(getContext().getString(descResId));
    }

    public void setDescription(String description) {
        tvDescription.setText(description);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_logout_tip);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        btnConfirm = (TextView) findViewById(R.id.tvConfirm);

        findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WarnTipDialog.this.dismiss();
            }
        });
    }
}
