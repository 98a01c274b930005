/*
 * Shows the preview tips layout with the shared toolbar; it is opened from NewPreViewActivity's
 * recognition-failure dialog.
 */
package com.valnetec.yunpian.app.activity;

import android.os.Bundle;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.util.ToolBarUtil;

public class NewPreViewTipsActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_tips);
        ToolBarUtil.setToolBar(this);
    }

}
