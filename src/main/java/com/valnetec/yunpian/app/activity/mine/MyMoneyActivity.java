/*
 * Shows the user's point balance above six tappable entries. onCreate first fills the balance from
 * a fresh GetPointsCountEvent, then requests the real count. onGetPointsCount replaces the text
 * when the EventBus reply arrives.
 */
package com.valnetec.yunpian.app.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.dynamic.http.utils.ToastUtil;
import com.valnetec.yunpian.app.network2.MyMoneyRequest;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MyMoneyActivity extends BaseActivity {
	private LinearLayout llPay,llWallet,llRechargeModou,llTollForVip,llMoney,llShop;
	private TextView tvModoNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_money);
		ToolBarUtil.setToolBar(this);
		init();
		// Shows the event's default pointNum until the getPointsCount reply below arrives in
		// onGetPointsCount.
		MyMoneyRequest.GetPointsCountEvent event = new MyMoneyRequest.GetPointsCountEvent();
		tvModoNum.setText(event.pointNum + "");
		setLisetener(llPay);
		setLisetener(llWallet);
		setLisetener(llRechargeModou);
		setLisetener(llTollForVip);
		setLisetener(llMoney);
		setLisetener(llShop);
		// The id comes from the application's account; the reply is posted on EventBus and handled
		// in onGetPointsCount.
		int userId = YunPianApplication.getApplication().getAccount().getUserId();
		MyMoneyRequest.getPointsCount(userId);
		EventBus.getDefault().register(this);
	}

	private void init() {
		tvModoNum = (TextView)findViewById(R.id.tvMoDoNum);
		llPay = (LinearLayout)findViewById(R.id.llPay);
		llWallet = (LinearLayout)findViewById(R.id.llWallet);
		llRechargeModou = (LinearLayout)findViewById(R.id.llRechargeModou);
		llTollForVip = (LinearLayout)findViewById(R.id.llTollForVip);
		llMoney = (LinearLayout)findViewById(R.id.llMoney);
		llShop = (LinearLayout)findViewById(R.id.llShop);
	}
	
	/**
	 * Attaches a new listener to each layout; every listener shows the same label_popup toast,
	 * whichever entry was tapped.
	 */
	private void setLisetener(LinearLayout linearLayout){
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ToastUtil.showToast(MyMoneyActivity.this,getString(R.string.label_popup));
			}
		});
	}
	/**
	 * Has no tag, so any GetPointsCountEvent posted on the default bus updates the text.
	 * Concatenating with an empty string turns the number into its decimal text.
	 */
	@Subscriber
	private void onGetPointsCount(MyMoneyRequest.GetPointsCountEvent event) {
		tvModoNum.setText(event.pointNum + "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register at the end of onCreate.
		EventBus.getDefault().unregister(this);
	}
}
