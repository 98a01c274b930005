/*
 * Collects reward settings for a dynamic: a unit bean count, a total bean count, and a claim range
 * code from 0 to 3. All three are prefilled from the "awardunit", "awardnum" and "awardrange"
 * extras. The radio group marks the chosen button with a right-side drawable and keeps the range
 * code in step with it. Confirming checks that both counts are filled in, then returns them with
 * isaward=1 and RESULT_OK.
 */
package com.valnetec.yunpian.app.dynamic;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.dynamic.http.utils.ToastUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

/**
 * <b>魔豆扩散</b>
 */
public class MagicBeanDiffuseActivity extends BaseActivity {
    private EditText mBeanNumEt;
    private EditText mBeanTotalEt;
    private RadioGroup mQualificationSetRg;
    /**
     * Id of the button that currently shows the marker. It starts at open_rb, so the first
     * listener call has a valid old button to clear.
     */
    private int mCurrentQualificationSetRbId = R.id.open_rb;
    /**
     * Range code that is returned on confirm. The default 0 matches open_rb.
     */
    private int mAwardrange = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_magicbeandiffuse);
        init();
        ToolBarUtil.addSwipeBack(this);
    }

    /**
     * 初始化
     */
    private void init() {
        setTitle("魔豆求扩散");
        mBeanNumEt = (EditText) findViewById(R.id.bean_num_et);
        mBeanTotalEt = (EditText) findViewById(R.id.bean_total_et);
        mQualificationSetRg = (RadioGroup) findViewById(R.id.qualification_set_rg);
        mQualificationSetRg.setOnCheckedChangeListener(mOnCheckedChangeListener);
        findViewById(R.id.fbOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked. Integer.parseInt throws for text that is not a valid
                // int, such as a value above 2147483647.
                if (TextUtils.isEmpty(mBeanNumEt.getText().toString())){
                    ToastUtil.showToast(MagicBeanDiffuseActivity.this,"魔豆个数不能为空");
                }else if (TextUtils.isEmpty(mBeanTotalEt.getText().toString())){
                    ToastUtil.showToast(MagicBeanDiffuseActivity.this,"魔豆总数不能为空");
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("isaward",1);
                    intent.putExtra("awardunit", Integer.parseInt(mBeanNumEt.getText().toString()));
                    intent.putExtra("awardnum", Integer.parseInt(mBeanTotalEt.getText().toString()));
                    intent.putExtra("awardrange",mAwardrange);
                    setResult(RESULT_OK,intent);
                    finish();
                }

            }
        });
        Intent intent = getIntent();
        int awardunit = intent.getIntExtra("awardunit",0);
        // A value of 0 counts as not set and leaves the field empty.
        if ( awardunit != 0){
            mBeanNumEt.setText(""+awardunit);
        }
        int awardnum = intent.getIntExtra("awardnum",0);
        if ( awardnum != 0){
            mBeanTotalEt.setText(""+awardnum);
        }
        int awardrange = intent.getIntExtra("awardrange",0);
        // Values outside 0 to 3 leave the marker on open_rb.
        switch (awardrange){
            case 0:
                mCurrentQualificationSetRbId = R.id.open_rb;
                break;
            case 1:
                mCurrentQualificationSetRbId = R.id.once_rb;
                break;
            case 2:
                mCurrentQualificationSetRbId = R.id.bis_rb;
                break;
            case 3:
                mCurrentQualificationSetRbId = R.id.attention_rb;
                break;
        }

        // Calls the listener directly so the prefilled choice draws its marker and sets
        // mAwardrange. The group's check method is not called here.
        mOnCheckedChangeListener.onCheckedChanged(mQualificationSetRg,mCurrentQualificationSetRbId);
    }

    /**
     * 领取资格设置选择变动
     */
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            //按钮样式改变
            RadioButton oldButton = (RadioButton) findViewById(mCurrentQualificationSetRbId);
            // Clears the previous marker first. On the first call the old and new ids may be the
            // same, which simply redraws the marker.
            oldButton.setCompoundDrawables(null, null, null, null);
            RadioButton button = (RadioButton) findViewById(checkedId);
            Drawable drawable = getResources().getDrawable(R.drawable.dt_option_on);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            button.setCompoundDrawables(null, null, drawable, null);
            mCurrentQualificationSetRbId = checkedId;
            // Maps the checked button to its range code. Any other id falls back to 0.
            switch (mCurrentQualificationSetRbId) {
                case R.id.open_rb:
                    mAwardrange = 0;
                    break;
                case R.id.once_rb:
                    mAwardrange = 1;
                    break;
                case R.id.bis_rb:
                    mAwardrange = 2;
                    break;
                case R.id.attention_rb:
                    mAwardrange = 3;
                    break;
                default:
                    mAwardrange = 0;
            }
        }
    };
}
