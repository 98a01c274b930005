/*
 * Prompts for a group name in a cancelable dialog and reports confirm or cancel to an
 * OnClickListener. Input is capped at MAX_LENGTH characters, and a label shows how many characters
 * remain. showDialog shows the dialog, which runs onCreate and builds the views, and then sets the
 * listener. setTitle, reSetEt and setEditText touch views created in onCreate, so they work only
 * after the dialog has been shown. When the dialog appears, the soft keyboard is opened.
 */
package com.valnetec.yunpian.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.util.DeviceUtil;

public class CreateGroupDialog extends Dialog {

    private TextView tvTitle;
    private EditText etInputGroupName;
    private TextView btnCancel;
    private TextView btnConfirm;
    private String titleStr;
    private String mInputGroupName;
    /**
     * Characters still allowed; it goes negative when the text exceeds MAX_LENGTH and is
     * recomputed on every text change.
     */
    private int restTitleLength = MAX_LENGTH;
    private static final int MAX_LENGTH = 10;
    private OnClickListener mListener;
    private TextView tvRemainTip;

    public CreateGroupDialog(Context context, int theme) {
        super(context, theme);
    }

    protected CreateGroupDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CreateGroupDialog(Context context) {
        this(context, R.style.CustomLoadingDialog);
    }

    public static CreateGroupDialog showDialog(Context context, final OnClickListener listener) {
        CreateGroupDialog tipDialog = new CreateGroupDialog(context);
        tipDialog.show();
        tipDialog.setCancelable(true);
        tipDialog.setCanceledOnTouchOutside(true);
        tipDialog.setListener(listener);
        return tipDialog;
    }


    public OnClickListener getListener() {
        return mListener;
    }

    public void setListener(OnClickListener mListener) {
        this.mListener = mListener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_create_group);
        etInputGroupName = (EditText) findViewById(R.id.etInputGroupName);
        tvTitle=(TextView)findViewById(R.id.tvDialogTitle);
        tvRemainTip=(TextView)findViewById(R.id.tvRemainTip);
        etInputGroupName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                restTitleLength=MAX_LENGTH-charSequence.length();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: pasting 12 characters makes restTitleLength -2, so the characters from
                // index 10 to the end are deleted. The deletion re-enters this watcher, which
                // recomputes the count as 0, and the label shows "0" either way.
                if (restTitleLength < 0 ) {
                    editable.delete(MAX_LENGTH, etInputGroupName.getText().length());
                }
                tvRemainTip.setText(restTitleLength < 0 ? "0" : ("" + restTitleLength));
            }
        });

        btnConfirm = (TextView) findViewById(R.id.btnConfirm);
        btnCancel = (TextView) findViewById(R.id.btnCancel);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time and cached before being passed on; the dialog
                // does not dismiss itself, so the listener must do that.
                mInputGroupName = etInputGroupName.getText().toString();
                mListener.onConfirmClick(v, mInputGroupName);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCancelClick(v);
            }
        });

        // It is registered in onCreate, so it still fires for the first show that showDialog
        // triggered and opens the keyboard for the name field.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                DeviceUtil.openInputMethod(getContext());
            }
        });
    }


    /**
     * Null or empty titles are ignored, leaving the layout's title in place.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleStr = title;
            tvTitle.setText(titleStr);
        }
    }

    public void reSetEt() {
        etInputGroupName.setText("");
    }

    /**
     * Moves the cursor to the end so further typing appends; text longer than MAX_LENGTH is cut
     * back by the watcher.
     */
    public void setEditText(String editText){
        etInputGroupName.setText(editText);
        etInputGroupName.setSelection(etInputGroupName.getText().length());
    }


    public interface OnClickListener{
        void onCancelClick(View view);
        void onConfirmClick(View view,String title);
    }
}
