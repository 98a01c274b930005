/*
 * Lets a user who scanned a card pick a matching card already on the server instead of editing a
 * new one. filterMyselfCard extracts phone numbers from the user's name value via OcrUtil, then
 * goes straight to the editor, refuses and closes, or asks CardManagerCtrl for existing cards. The
 * answer arrives as an EventBus ReqExistCardsEvent in onRequestFinish, and updateUI fills the list
 * and only then wires the buttons. What the buttons do depends on whether the first returned entry
 * is registered. Adding a registered card completes through a BaseResultEvent that opens the
 * exchange tip screen. EventBus registration starts in onCreate and ends in onDestroy.
 */
package com.valnetec.yunpian.app.activity.loginandregist;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cengalabs.flatui.views.FlatButton;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.adapter.ChooseExistCardListAdapter;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.controller.CardManagerCtrl;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.dialog.LoadingDialog;
import com.valnetec.yunpian.app.editor.CardEditorActivity;
import com.valnetec.yunpian.app.entity.ExistCardInfoEntity;
import com.valnetec.yunpian.app.network.CardRequest;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.OcrUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.rayin.common.DataTruck;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ChooseBeScanedCardActivity extends BaseActivity {
	private FlatButton fbSkipDirectly;
	private FlatButton fbChooseCard;
	private ChooseExistCardListAdapter mAdapter;
	private ListView lvMyExistCardList;
	private TextView tvExistCardTip;
	/**
	 * Shown in init and again while adding; dismissed in updateUI, on a failed add and in
	 * onDestroy.
	 */
	private LoadingDialog mDialog;
	/**
	 * Built in the same order as mExistCardInfoEntities and handed to the adapter, so the
	 * adapter's selected index addresses both lists.
	 */
	private List<Card> mExistCards;
	private String mobile;
	private List<ExistCardInfoEntity> mExistCardInfoEntities;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_be_scaned_card);
		EventBus.getDefault().register(this);
		init();
	}

	private void init() {
		mDialog = new LoadingDialog(this);
		mDialog.show();
		mDialog.setTipInfo("加载中");
		// Not cancelable, so the user waits until the lookup moves the screen on.
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		tvExistCardTip = (TextView) findViewById(R.id.tvExistCardTip);
		mobile = YunPianApplication.getApplication().getUser_2().getName();
		fbSkipDirectly = (FlatButton) findViewById(R.id.fbSkipDirectly);
		fbChooseCard = (FlatButton) findViewById(R.id.fbChooseCard);
		lvMyExistCardList = (ListView) findViewById(R.id.lvMyExistCardList);
		mAdapter = new ChooseExistCardListAdapter(this);
		lvMyExistCardList.setAdapter(mAdapter);
		filterMyselfCard();
	}

	/**
	 * 过滤本人名片
	 */
	private void filterMyselfCard() {
		// No phone numbers in the user's name value means there is nothing to match, so the editor
		// opens at once.
		List<String> mobileList = OcrUtil.getPhonesByOcrResult(mobile);
		if (mobileList == null || mobileList.isEmpty()) {
			startEditCardActivity();
		} else {
			// The second lookup passes true; an empty result here shows a toast and closes the
			// screen without opening the editor.
			mobileList = OcrUtil.getPhonesByOcrResult(mobile, true);
			if (mobileList == null || mobileList.isEmpty()) {
				CommonUtil.showToast(R.string.not_allowed_ocr_myself_card,
						Toast.LENGTH_LONG);
				finish();
			} else {
				new CardManagerCtrl(this).getExistCardsByMobiles(mobileList);
			}
		}
	}

	/**
	 * Called only from updateUI, after mExistCardInfoEntities has been filled from a non-empty
	 * event, so get(0) in the click handlers has an entry.
	 */
	private void setListener() {
		// 点击跳过直接编辑
		fbSkipDirectly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first entry's registered flag sets the mode for the whole list: when it is
				// registered, skip only closes the screen, otherwise skip opens the editor.
				if (mExistCardInfoEntities.get(0).getIsRegistered()) {
					finish();
				} else {
					startEditCardActivity();
				}
			}
		});

		// 点击选择名片
		fbChooseCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Registered cards are added to the user's list over the network; unregistered
				// ones become a new friend card built from the selected entry's items, and the
				// screen closes.
				if (mExistCardInfoEntities.get(0).getIsRegistered()) {
					addToMyCardList();
				} else {
					List<CardItem> cardItems = mExistCardInfoEntities.get(
							mAdapter.getSelectedIndex()).getCardItems();
					Card.generateNewFriendCard(cardItems);
					finish();
				}
			}
		});
	}

	private void addToMyCardList() {
		mDialog.show();
		Card card = mExistCards.get(mAdapter.getSelectedIndex());
		String fromCardId = YunPianApplication.getApplication().getUser_2()
				.getPrimaryCardId(this);
		new CardManagerCtrl(this).addToMyCardList(fromCardId, card);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void updateUI() {
		ToolBarUtil.setToolBar(this);
		mAdapter.setCards(mExistCards);
		// Button labels and tip text follow the same registered flag that the click handlers test.
		if (mExistCardInfoEntities.get(0).getIsRegistered()) {
			fbSkipDirectly.setText(R.string.btn_return);
			fbChooseCard.setText(R.string.btn_choose_registered_card);
			tvExistCardTip.setText(R.string.be_registered_card_tip_content);
		} else {
			fbSkipDirectly.setText(R.string.btn_skip_and_edit);
			fbChooseCard.setText(R.string.btn_choose_card);
			tvExistCardTip.setText(R.string.be_scaned_card_tip_content);
		}
		fbSkipDirectly.setVisibility(View.VISIBLE);
		tvExistCardTip.setVisibility(View.VISIBLE);
		fbChooseCard.setVisibility(View.VISIBLE);
		mDialog.dismiss();
		setListener();
	}
	
	@Subscriber(tag="msg_not_selected_one")
	private void undateButtonState(Integer selIndex) {
		// -1 means nothing is selected, so choosing stays disabled until a row is picked.
		if (selIndex == -1) {
			fbChooseCard.setEnabled(false);
		}else {
			fbChooseCard.setEnabled(true);
		}
	}
	
	@Subscriber
	private void onRequestFinish(CardRequest.ReqExistCardsEvent event){
		// A non-zero code, a null list or an empty list all fall back to the editor.
		if (event.resultCode == 0 && event.existCardInfoEntities != null
				&& !event.existCardInfoEntities.isEmpty()) {
			mExistCardInfoEntities = event.existCardInfoEntities;
			mExistCards = new ArrayList<Card>();
			for (ExistCardInfoEntity entity : mExistCardInfoEntities) {
				Card card = new Card(entity.getCardItems());
				mExistCards.add(card);
			}
			updateUI();
		} else {
			startEditCardActivity();
		}
	}
	
	@Subscriber
	private void onReqAddToMyCardListFinish(ResponseBean.BaseResultEvent event){
		// On success the exchange tip screen opens for the selected card; on failure only the
		// dialog closes, and the list stays so the user can try again.
		if (event.resultCode == 0) {
			startExchangeCardActivity();
		} else {
			mDialog.dismiss();
		}
	}

	private void startEditCardActivity() {
		Intent intent = new Intent();
		// Opens the editor in OCR-create mode aimed at another person's card; this screen finishes
		// so back does not return here.
		intent.putExtra("edit_type", CardEditorActivity.EDIT_TYPE_OCR_CREATE);
		intent.putExtra("edit_target", CardEditorActivity.EDIT_OTHER);
		intent.setClass(this, CardEditorActivity.class);
		startActivity(intent);
		finish();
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
	protected void onDestroy() {
		super.onDestroy();
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		// Clears the result held by DataTruck when the screen goes away.
		DataTruck.get().cleanrResult();
		EventBus.getDefault().unregister(this);
	}

	private void startExchangeCardActivity() {
		// Same selected index as used for the add request, so the exchange targets the card just
		// added.
		Card card = mExistCards.get(mAdapter.getSelectedIndex());
		Intent intent = new Intent(this, IsExchangeCardTipActivity.class);
		intent.putExtra("toUserId", card.getOwner());
		intent.putExtra("toCardId", card.getCardId());
		intent.putExtra("cardName", card.getName());
		startActivity(intent);
		finish();
	}
}
