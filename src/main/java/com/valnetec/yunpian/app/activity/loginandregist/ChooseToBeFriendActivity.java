/*
 * Lists temporary friends found for the signed-in user's name value and lets the user exchange
 * their new card with them. init calls CardRequest.getTempFirend with this activity as listener. A
 * successful onRequestFinish stores the list and posts MSG_UPDAT_UI so updateUI attaches the
 * adapter on the handler's thread. The add button sends the card id from the intent and the stored
 * temp friend list to CardManagerCtrl.exchangeTempCardList. onExchangeCardFinish closes the dialog
 * and redirects to the splash screen whatever the result, and skip redirects the same way.
 */
package com.valnetec.yunpian.app.activity.loginandregist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.cengalabs.flatui.views.FlatButton;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.adapter.TempFriendAdapter;
import com.valnetec.yunpian.app.annotation.Extra;
import com.valnetec.yunpian.app.annotation.Id;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.controller.CardManagerCtrl;
import com.valnetec.yunpian.app.dialog.LoadingDialog;
import com.valnetec.yunpian.app.entity.TempFriendEntity;
import com.valnetec.yunpian.app.network.CardRequest;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ChooseToBeFriendActivity extends BaseActivity implements
		CardRequest.ReqeustTempFriendListener, CardRequest.ReqExchangeTempCardsListener {
	/**
	 * ChooseExistCardActivity puts the id of the card it just transferred under this key.
	 */
	public final static String ARG_CARD_ID = "card_id";
	private static final int MSG_UPDAT_UI = 1;
	/**
	 * No findViewById is called for these fields here; init uses fbSkip and fbAddFriend right
	 * after setContentView.
	 */
	@Id
	private ListView lvChooseFriendCardList;
	@Id
	private FlatButton fbSkip;
	@Id
	private FlatButton fbAddFriend;
	@Extra(name = ARG_CARD_ID)
	private String mCardId;
	private TempFriendAdapter mAdapter;
	private String mobile;
	private List<TempFriendEntity> mTempFrienEntities = new ArrayList<TempFriendEntity>();
	private LoadingDialog mDialog;

	/**
	 * Sending through this handler moves the list update onto the thread that created the
	 * activity.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_UPDAT_UI)
				updateUI();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_to_be_friend);
		ToolBarUtil.setToolBar(this);
		init();
		EventBus.getDefault().register(this);

	}

	private void init() {
		// The adapter is attached to the list only in updateUI, so the list stays empty until the
		// request succeeds.
		mAdapter = new TempFriendAdapter(this);
		mobile = YunPianApplication.getApplication().getUser_2().getName();
		CardRequest.getTempFirend(mobile, this);
		fbSkip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtil
						.redirectToSplash(true, ChooseToBeFriendActivity.this);
			}
		});
		fbAddFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CardManagerCtrl cardManagerCtrl = new CardManagerCtrl(
						ChooseToBeFriendActivity.this);
				// A new dialog is made on each tap, and onExchangeCardFinish dismisses the latest
				// one.
				mDialog = new LoadingDialog(ChooseToBeFriendActivity.this);
				mDialog.show();
				mDialog.setTipInfo("正在添加商友");
				// The same list object that was given to the adapter is passed along.
				cardManagerCtrl.exchangeTempCardList(mCardId,
						mTempFrienEntities, ChooseToBeFriendActivity.this);
			}
		});
	}

	private void updateUI() {
		mAdapter.setTempFriendEntities(mTempFrienEntities);
		lvChooseFriendCardList.setAdapter(mAdapter);
	}

	@Subscriber(tag = "msg_update_button_state")
	private void updateButtonState(Integer selIndex) {
		// -1 means nothing is selected, so adding stays disabled until a row is picked.
		if (selIndex == -1) {
			fbAddFriend.setEnabled(false);
		} else {
			fbAddFriend.setEnabled(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestFinish(int result_code,
			List<TempFriendEntity> tempFriendEntities) {
		// A non-zero code or a null list keeps the old list and posts nothing.
		if (result_code == 0 && tempFriendEntities != null) {
			mTempFrienEntities = tempFriendEntities;
			mHandler.sendEmptyMessage(MSG_UPDAT_UI);
		}
	}

	@Override
	public void onExchangeCardFinish(int result_code) {
		// The result code is not checked; every outcome ends at the splash screen.
		mDialog.dismiss();
		CommonUtil.redirectToSplash(true, this);
	}

}
