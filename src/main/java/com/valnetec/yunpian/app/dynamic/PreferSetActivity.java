/*
 * Lets the user pick who can view their posts from three radio options and sends the choice to the
 * server. The starting option comes from the "range" extra and is marked with a check drawable.
 * Each change moves the drawable, updates mCurrentPreferSetRbId, and calls setType, which maps the
 * button back to a type number for the request. A successful response returns RESULT_OK and closes
 * the screen.
 */
package com.valnetec.yunpian.app.dynamic;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.dynamic.http.bean.ReleaseDynamicStatusBean;
import com.valnetec.yunpian.app.dynamic.http.providers.ProviderFactory;
import com.valnetec.yunpian.app.dynamic.http.utils.ToastUtil;
import com.valnetec.yunpian.app.dynamic.http.web.ErrorEnum;
import com.valnetec.yunpian.app.dynamic.http.web.OnReceiveListener;
import com.valnetec.yunpian.app.util.ToolBarUtil;

public class PreferSetActivity extends com.valnetec.yunpian.app.common.BaseActivity {

	private RadioGroup mPreferSetRg;

	private int mCurrentPreferSetRbId=R.id.look_all_rb;   // 当前按钮选中

	private int defaultRange=2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_preferset);

		ToolBarUtil.setToolBar(this);

		init();

		// Range 0 selects look_all_rb and 1 selects once_rb. Anything else, including the default
		// 2 when the extra is missing, selects bis_rb. setType applies the same mapping in
		// reverse, so the two must stay in step.
		int range=getIntent().getIntExtra("range",defaultRange);
		if(range==0) {
			mCurrentPreferSetRbId=R.id.look_all_rb;
		}else if(range==1) {
			mCurrentPreferSetRbId=R.id.once_rb;
		}else{
			mCurrentPreferSetRbId=R.id.bis_rb;
		}

		RadioButton button=(RadioButton)findViewById(mCurrentPreferSetRbId);

		Drawable drawable = getResources().getDrawable(R.drawable.dt_option_on);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		button.setCompoundDrawables(null, null, drawable, null);
	}

	private void init(){
		mPreferSetRg=(RadioGroup)findViewById(R.id.prefer_set_rg);
		mPreferSetRg.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged( RadioGroup radioGroup, int checkedId ) {
				// The previous selection's drawable is cleared before the new one is set, so only
				// one button shows the mark.
				RadioButton button=(RadioButton)findViewById( mCurrentPreferSetRbId );
				button.setCompoundDrawables( null, null, null, null );

				button=(RadioButton)findViewById( checkedId );
				Drawable drawable = getResources().getDrawable(R.drawable.dt_option_on);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				button.setCompoundDrawables(null, null, drawable, null);

				mCurrentPreferSetRbId=checkedId;

				setType();
			}

		} );
	}
	
	public void setType(){
		int type=0;
		if(mCurrentPreferSetRbId == R.id.look_all_rb){
			type=0;
		}else if(mCurrentPreferSetRbId == R.id.once_rb){
			type=1;
		}else if(mCurrentPreferSetRbId == R.id.bis_rb){
			type=2;
		}

		ProviderFactory.getYunMoFangServiceProvider().requestSetDynamicLookRange(this, type, new OnReceiveListener<ReleaseDynamicStatusBean>() {
			@Override
			public void onSucceed(ReleaseDynamicStatusBean result) {
				// Only flag 1 closes the screen with RESULT_OK; any other flag leaves it open with
				// a toast showing the flag.
				if (result.flag==1) {
						ToastUtil.showToast(PreferSetActivity.this,"设置成功");
						setResult(RESULT_OK);
						finish();
				}else{
					ToastUtil.showToast(PreferSetActivity.this,"设置失败Flag="+result.flag);
				}
			}

			@Override
			public void onError(ErrorEnum errorType) {
				// On a request error the screen stays open, and the option already marked is not
				// rolled back.
				ToastUtil.showToast(PreferSetActivity.this,errorType.message);
			}
		});
	}
	
}
