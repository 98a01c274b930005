/*
 * Lets the user choose a report reason and send it, with free text, for the post whose id arrives
 * as the "fedid" extra. mCurrentReportRbId holds the checked radio button's id, starting at the ad
 * option. On each change the check-mark drawable moves to the new button. Submit turns that id
 * into a numeric type and sends the request, closing on success and showing a toast otherwise.
 */
package com.valnetec.yunpian.app.dynamic;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.dynamic.http.bean.ReleaseDynamicStatusBean;
import com.valnetec.yunpian.app.dynamic.http.providers.ProviderFactory;
import com.valnetec.yunpian.app.dynamic.http.utils.ToastUtil;
import com.valnetec.yunpian.app.dynamic.http.web.ErrorEnum;
import com.valnetec.yunpian.app.dynamic.http.web.OnReceiveListener;
import com.valnetec.yunpian.app.util.ToolBarUtil;

/**
 * 此类表示举报
 */
public class ReportActivity extends BaseActivity {

	/** 广告 */
	private int mCurrentReportRbId = R.id.ad_rb;
	private RadioGroup mReportRg;
	/**
	 * Post id to report; 0 when the extra is missing.
	 */
	private int mFedid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_report);
		init();
		ToolBarUtil.addSwipeBack(this);
	}

	private void init() {
		setTitle("举报");
		mFedid = getIntent().getIntExtra("fedid", 0);

		showRightTextView("提交").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any checked id other than the first three options falls through to type 4.
				int type = 1;//1为广告2为黄色3非法4不实
				if (mCurrentReportRbId == R.id.ad_rb) {
					type = 1;
				} else if (mCurrentReportRbId == R.id.pornographic_rb) {
					type = 2;
				} else if (mCurrentReportRbId == R.id.illegal_rb) {
					type = 3;
				} else {
					type = 4;
				}
				String content = ((EditText)findViewById(R.id.content_et)).getText().toString();
				ProviderFactory.getYunMoFangServiceProvider().requestReportDynamic(ReportActivity.this, mFedid, type, content,
						new OnReceiveListener<ReleaseDynamicStatusBean>() {

							@Override
							public void onSucceed(
									ReleaseDynamicStatusBean releaseDynamicStatusBean) {
								// Only flag 1 counts as success; on any other flag the screen
								// stays open so the user can submit again.
								if (releaseDynamicStatusBean.flag == 1) {
									ToastUtil.showToast(ReportActivity.this,"举报成功");
									finish();
								} else {
									ToastUtil.showToast(ReportActivity.this,"举报失败Flag="+releaseDynamicStatusBean.flag);
								}
							}

							@Override
							public void onError(ErrorEnum errorEnum) {
								ToastUtil.showToast(ReportActivity.this,errorEnum.message);
							}
						});
			}
		});

		mReportRg = (RadioGroup) findViewById(R.id.report_rg);
		mReportRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int id) {
				// The drawable is cleared from the previously checked button first, so only one
				// button shows the mark.
				RadioButton button = (RadioButton)findViewById(mCurrentReportRbId);
				button.setCompoundDrawables(null, null, null, null);
				button = (RadioButton)findViewById(id);
				Drawable drawable = getResources().getDrawable(
						R.drawable.dt_option_on);
				// setCompoundDrawables draws with the drawable's own bounds, so these must be set
				// or the icon takes no space.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
				button.setCompoundDrawables(null, null, drawable, null);
				// Stored so the next change can clear this button and submit can map it to a type.
				mCurrentReportRbId = id;
			}
		});
	}
}
