/*
 * Shows a titled dialog with a text field and confirm and cancel buttons, reporting clicks through
 * its OnClickListener. The constructor resolves title and button labels from resource ids into
 * fields, and setTitle, setCommit and setCancel update those fields; onCreate copies them into the
 * views, so these setters must be called before the dialog is first shown. The field can be filled
 * for editing with setEditInfo or turned into a read-only message with setTipInfo, and both need
 * the views found in onCreate.
 */
package com.valnetec.yunpian.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.cengalabs.flatui.views.FlatButton;
import com.valnetec.yunpian.app.R;

/**
 * 自定义普通弹窗
 */
public class YunDialog extends Dialog {
    private String TAG = YunDialog.class.getName();
    private Context mCtx;

    private OnClickListener mOnListener;
    private String mTitle;
    private String mCommit;
    private String mCancel;
    private String mEdit;

    private TextView tvTitle;
    private EditText etContent;
    private FlatButton fbConfirm;
    private FlatButton fbCancel;

    public YunDialog(Context context, int titleId, int commitId, int cancelId, OnClickListener onListener) {
        super(context);
        this.mCtx = context;
        mTitle = mCtx.getResources().getString(titleId);
        mCommit = mCtx.getResources().getString(commitId);
        mCancel = mCtx.getResources().getString(cancelId);
        mOnListener = onListener;
    }

    /**
     * An empty resource string is ignored and the earlier title kept; setCommit and setCancel
     * follow the same rule.
     */
    @Override
    public void setTitle(int titleId) {
        String title = mCtx.getResources().getString(titleId);
        if (!TextUtils.isEmpty(title)) {
            mTitle = title;
        }
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setCommit(int commitId) {
        String commit = mCtx.getResources().getString(commitId);
        if (!TextUtils.isEmpty(commit)) {
            mCommit = commit;
        }
    }

    public void setCancel(int cancelId) {
        String cancel = mCtx.getResources().getString(cancelId);
        if (!TextUtils.isEmpty(cancel)) {
            mCancel = cancel;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature is dropped before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.yun_dialog_layout);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        etContent = (EditText) findViewById(R.id.etContent);
        fbConfirm = (FlatButton) findViewById(R.id.fbConfirm);
        fbCancel = (FlatButton) findViewById(R.id.fbCancel);
        tvTitle.setText(mTitle);
        fbConfirm.setText(mCommit);
        fbCancel.setText(mCancel);

        // Neither button dismisses the dialog, so the listener decides whether to close it.
        fbConfirm.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnListener.commitClick(etContent.getText().toString());
            }
        });

        fbCancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnListener.cancelClick();
            }
        });
    }

    public void setEditInfo(String editInfo) {
        etContent.setText(editInfo);
    }

    public void setEditInfo(int editInfoResId) {
        String editInfo = mCtx.getResources().getString(editInfoResId);
        setEditInfo(editInfo);
    }

    /**
     * A null text clears both text and hint, and any other text is centred. Either way editing is
     * disabled, and nothing in this class enables it again, so the field stays read-only.
     */
    public void setTipInfo(String tipInfo) {
        if (tipInfo == null) {
            etContent.setText("");
            etContent.setHint("");
        } else {
            etContent.setText(tipInfo);
            etContent.setGravity(Gravity.CENTER);
        }
        etContent.setEnabled(false);
    }

    public void setTipInfo(int tipInfoResId) {
        String tipInfo = mCtx.getResources().getString(tipInfoResId);
        setTipInfo(tipInfo);
    }


    /**
     * Returns null both before onCreate has found the field and when the field is empty, so
     * callers cannot tell the two cases apart from the result.
     */
    public String getEditInfo() {
        if (etContent != null && !TextUtils.isEmpty(etContent.getText())) {
            return etContent.getText().toString();
        } else {
            return null;
        }
    }

    public interface OnClickListener {
        void commitClick(String str);

        void cancelClick();
    }
}
