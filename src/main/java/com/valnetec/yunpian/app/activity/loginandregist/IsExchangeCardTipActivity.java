/*
 * Shows a prompt offering to exchange business cards with another user, whose user ID, card ID and
 * card name arrive as intent extras. init reads those extras into fields; the send button later
 * hands them to CardManager.exchangeCard, while the ignore button starts a remote sync instead.
 * Either button closes the screen as soon as its action has been started.
 */
package com.valnetec.yunpian.app.activity.loginandregist;

import android.os.Bundle;
import android.view.View;

import com.cengalabs.flatui.views.FlatButton;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.controller.CardManager;
import com.valnetec.yunpian.app.sync.RemoteSyncService;
import com.valnetec.yunpian.app.util.ToolBarUtil;

/**
  * 类 名 称：IsExchangeCardTipActivity<br>
 * 类 描 述：是否交换名片提示交换名片功能<br>
 */
public class IsExchangeCardTipActivity extends BaseActivity {
	/** 好友ID*/
	public static final String ARG_TO_USRR_ID = "toUserId";
	/** 名片ID*/
	public static final String ARG_TO_CARD_ID = "toCardId";
	/** 名片名称*/
	public static final String ARG_CARD_NAME = "cardName";
	private int toUserId;
	private String toCardId;
	private String cardName;
	private FlatButton fbIgnore;//忽略FlatButton
	private FlatButton fbSendExchangeRequest;//发送交换请求FlatButton
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_is_exchange_card_tip);
		 ToolBarUtil.setToolBar(this);
		init();
	}

	private void init() {
		// A missing user ID extra yields 0, and missing card ID or card name extras yield null;
		// these values are passed on to the exchange call unchanged.
		toUserId = getIntent().getIntExtra(ARG_TO_USRR_ID, 0);//获取好友ID
		toCardId = getIntent().getStringExtra(ARG_TO_CARD_ID);//获取名片 ID
		cardName = getIntent().getStringExtra(ARG_CARD_NAME);//获取名片名称
		
		fbIgnore = (FlatButton) findViewById(R.id.fbIgnore);
		fbSendExchangeRequest = (FlatButton) findViewById(R.id.fbSendExchangeRequest);
		 //“忽略”按钮点击事件
		fbIgnore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignoring does more than close the prompt: it first starts the remote sync
				// service action.
				RemoteSyncService.startActionSync(IsExchangeCardTipActivity.this);	
				finish();
			}
		});
		 //"发送交换请求"点击事件
		fbSendExchangeRequest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CardManager cardManager = new CardManager(IsExchangeCardTipActivity.this);
				// Uses the three values captured in init, and finish is called as soon as
				// exchangeCard returns.
				cardManager.exchangeCard(toUserId,toCardId,cardName);
				finish();
			}
		});
	}
	
	
	

}
