/*
 * Offers the server-side cards found for the signed-in user's name value so one can be taken over
 * as the user's own card. init shows a blocking dialog and calls CardRequest.getExistCardsByMobile
 * with this activity as listener. onRequestFinish turns the returned map of card id to items into
 * Card objects and posts MEG_UPDATE_UI to mHandler, which runs updateUI to fill the list and
 * reveal the buttons. Choosing a card transfers its items into a new own card and opens
 * ChooseToBeFriendActivity with the new id, while skipping opens FillMyInfoActivity. EventBus
 * carries only the list's selection state.
 */
package com.valnetec.yunpian.app.activity.loginandregist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cengalabs.flatui.views.FlatButton;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.adapter.ChooseExistCardListAdapter;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.dialog.LoadingDialog;
import com.valnetec.yunpian.app.network.CardRequest;
import com.valnetec.yunpian.app.util.AppUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ChooseExistCardActivity extends BaseActivity implements
		CardRequest.ReqeustExistCardListener {
	private static final int MEG_UPDATE_UI = 1;
	private FlatButton fbSkipDirectly;
	private FlatButton fbChooseCard;
	private ChooseExistCardListAdapter mAdapter;
	private ListView lvMyExistCardList;
	private TextView tvExistCardTip;
	private LoadingDialog mDialog;
	/**
	 * Keyed by card id; the choose handler fetches a card's items here using the selected Card's
	 * id.
	 */
	private Map<String, List<CardItem>> mCardItemMaps;
	/**
	 * Starts empty and gains one Card per map value, in the map's iteration order, which is the
	 * order the adapter shows.
	 */
	private List<Card> mExistCards = new ArrayList<Card>();
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_exist_card);
		init();
		setListener();
		EventBus.getDefault().register(this);
	}

	private void init() {
		mDialog = new LoadingDialog(this);
		mDialog.show();
		mDialog.setTipInfo("加载中");
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		tvExistCardTip = (TextView) findViewById(R.id.tvExistCardTip);
		mobile = YunPianApplication.getApplication().getUser_2().getName();
		CardRequest.getExistCardsByMobile(mobile, this);
		fbSkipDirectly = (FlatButton) findViewById(R.id.fbSkipDirectly);
		fbChooseCard = (FlatButton) findViewById(R.id.fbChooseCard);
		lvMyExistCardList = (ListView) findViewById(R.id.lvMyExistCardList);
		mAdapter = new ChooseExistCardListAdapter(this);
		lvMyExistCardList.setAdapter(mAdapter);
	}

	private void setListener() {
		fbSkipDirectly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens FillMyInfoActivity without finishing, so back returns to this list.
				Intent intent = new Intent(ChooseExistCardActivity.this,
						FillMyInfoActivity.class);
				startActivity(intent);
			}
		});

		fbChooseCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newCardId = null;
				// With an empty list nothing is transferred and newCardId stays null, so the click
				// does nothing.
				if (!mExistCards.isEmpty()) {
					String cardId = mExistCards.get(mAdapter.getSelectedIndex())
							.getCardId();
					List<CardItem> cardItemList = mCardItemMaps.get(cardId);
					// A null id from the transfer also stops the navigation below.
					newCardId = Card.transferSelfCard(cardItemList);
				}
				if (newCardId != null) {
					Intent intent = new Intent(ChooseExistCardActivity.this,
							ChooseToBeFriendActivity.class);
					intent.putExtra(ChooseToBeFriendActivity.ARG_CARD_ID, newCardId);
					startActivity(intent);
				}
			}
		});
	}

	private void updateUI() {
		AppUtil.getActivityLable(this);
		ToolBarUtil.setToolBar(this);
		tvExistCardTip.setVisibility(View.VISIBLE);
		mAdapter.setCards(mExistCards);
		fbSkipDirectly.setVisibility(View.VISIBLE);
		fbChooseCard.setVisibility(View.VISIBLE);
		mDialog.dismiss();
	}

	/**
	 * Bound to the activity's thread; onRequestFinish sends MEG_UPDATE_UI here so updateUI touches
	 * views on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MEG_UPDATE_UI) {
				updateUI();
			}
		};
	};

	@Subscriber(tag="msg_not_selected_one")
	private void undateButtonState(Integer selIndex) {
		// -1 means no row is selected, so choosing stays disabled until one is.
		if (selIndex == -1) {
			fbChooseCard.setEnabled(false);
		}else {
			fbChooseCard.setEnabled(true);
		}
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
			Map<String, List<CardItem>> cardItemMaps) {
		// 0 fills the list. 200 sends the user to FillMyInfoActivity and closes this screen. Any
		// other code shows the empty list so the user can skip.
		if (result_code == 0) {
			this.mCardItemMaps = cardItemMaps;
			// Each value becomes one Card; the keys stay in mCardItemMaps for the lookup on
			// choose.
			Collection<List<CardItem>> values = cardItemMaps.values();
			for (List<CardItem> cardItems : values) {
				Card card = new Card(cardItems);
				mExistCards.add(card);
			}
			mHandler.sendEmptyMessage(MEG_UPDATE_UI);
		} else if (result_code == 200) {
			Intent intent = new Intent(this, FillMyInfoActivity.class);
			startActivity(intent);
			finish();
			mDialog.dismiss();
		} else {
			mHandler.sendEmptyMessage(MEG_UPDATE_UI);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
