/*
 * Shows a modal two-button confirmation dialog and forwards taps on its confirm and cancel views
 * to a caller-supplied OnItemClickListener. showDialog builds it with the CustomLoadingDialog
 * style and shows it, which runs onCreate to inflate the layout and wire the buttons. It then
 * blocks dismissal by back press or outside touch and stores the listener.
 */
package com.valnetec.yunpian.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;

public class ConfirmDialog extends Dialog {
    private TextView tvTitle;
    private TextView tvConfitm;
    private TextView tvCancel;
    private OnItemClickListener mListener;

    public ConfirmDialog(Context context) {
        this(context, R.style.CustomLoadingDialog);
    }

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * show() runs onCreate on first display, so the views exist once it returns. The listener is
     * assigned afterwards but is read only at click time, so it is in place before any tap.
     */
    public static ConfirmDialog showDialog(Context context, OnItemClickListener listener) {
        ConfirmDialog tipDialog = new ConfirmDialog(context);
        tipDialog.show();
        tipDialog.setCancelable(false);
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.mListener = listener;
        return tipDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvConfitm = (TextView) findViewById(R.id.tvConfirm);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvConfitm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onPositiveClicked(v);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onNegativeClicked(v);
            }
        });
    }

    public interface OnItemClickListener {
        void onPositiveClicked(View view);

        void onNegativeClicked(View view);
    }
}
