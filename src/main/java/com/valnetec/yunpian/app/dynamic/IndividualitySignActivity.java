/*
 * Edits the user's signature. The field is prefilled from the "sign" extra, and a counter shows
 * how many of 30 characters remain. The toolbar's save action sends the text to the server. Only a
 * reply with flag 1 returns the saved text as "sign" with RESULT_OK and closes the screen; other
 * replies and errors show a toast and keep the screen open.
 */
package com.valnetec.yunpian.app.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.dynamic.http.bean.ReleaseDynamicStatusBean;
import com.valnetec.yunpian.app.dynamic.http.providers.ProviderFactory;
import com.valnetec.yunpian.app.dynamic.http.utils.ToastUtil;
import com.valnetec.yunpian.app.dynamic.http.web.ErrorEnum;
import com.valnetec.yunpian.app.dynamic.http.web.OnReceiveListener;
import com.valnetec.yunpian.app.util.ToolBarUtil;

/**
 * <b>个性签名</b>
 */
public class IndividualitySignActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_individualitsign);
        init();
        ToolBarUtil.addSwipeBack(this);
    }

    private void init() {
        setTitle("个性签名");
        final TextView contentNumTv = (TextView) findViewById(R.id.content_num_tv);
        final EditText contentEt = (EditText) findViewById(R.id.content_et);
        String sign = getIntent().getStringExtra("sign");
        // A null or empty extra leaves the field and the counter as they are in the layout.
        if (!TextUtils.isEmpty(sign)) {
            contentEt.setText(sign);
            CharSequence text = contentEt.getText();
            // Moves the cursor to the end of the prefilled text. The cast works because an
            // EditText's text is an Editable, which is Spannable.
            Selection.setSelection((Spannable) text, contentEt.length());
            // Remaining count is 30 minus the length, so a 12-character signature shows 18. The
            // value is not clamped here, so a 34-character text shows -4.
            contentNumTv.setText("" + (30 - contentEt.getText().toString().length()));
        }
        contentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads from the EditText instead of s. Both hold the same current content.
                String content = contentEt.getText().toString();
                contentNumTv.setText("" + (30 - content.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        showRightTextView("保存").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each carriage return or line feed is replaced on its own, so "a\r\nb" is sent as
                // "a  b" with two spaces.
                final String content = contentEt.getText().toString().replaceAll("\r|\n", " ");
                ProviderFactory.getYunMoFangServiceProvider().requestSetUserSign(IndividualitySignActivity.this, content,
                        new OnReceiveListener<ReleaseDynamicStatusBean>() {
                    @Override
                    public void onSucceed(ReleaseDynamicStatusBean releaseDynamicStatusBean) {
                        if (releaseDynamicStatusBean != null && releaseDynamicStatusBean.flag == 1) {
                            ToastUtil.showToast(IndividualitySignActivity.this, "提交成功");
                            Intent intent = new Intent();
                            // Returns the normalized text, the same text that was sent to the
                            // server.
                            intent.putExtra("sign", content);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            ToastUtil.showToast(IndividualitySignActivity.this, "提交失败");
                        }
                    }

                    @Override
                    public void onError(ErrorEnum errorEnum) {
                        ToastUtil.showToast(IndividualitySignActivity.this, errorEnum.message);
                    }
                });
            }
        });
    }
}
