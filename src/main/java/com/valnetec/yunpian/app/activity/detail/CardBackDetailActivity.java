/*
 * Shows the back-side items of one card as swipeable pages. onCreate reads the card id, scan type
 * and item id from the intent, and init takes the card from Card.getCardInfo or, when that returns
 * null, asks RemoteRequestClient for it. The fetched card arrives in onGetCardFinish, which hands
 * off to mHandler so setData runs on the thread that created the handler. setData builds one
 * fragment per back item and opens the pager on the item whose id matches the intent's item id.
 * Only the SCAN_MYSELF scan type gets the edit menu, which opens the editor on the current page
 * and closes this screen.
 */
package com.valnetec.yunpian.app.activity.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.adapter.CardBackDetailAdapter;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.editor.EditCardBackActivity;
import com.valnetec.yunpian.app.fragment.CardBackDetailFragment;
import com.valnetec.yunpian.app.network.RemoteRequestClient;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class CardBackDetailActivity extends BaseActivity implements
		RemoteRequestClient.OnGetCardListener {
	private static final int MSG_UPDATE_UI = 10;
	private static final int SCAN_MYSELF = 2;
	private static final int SCAN_OTHER = 1;
	private ViewPager vpContent;
	private CirclePageIndicator mCircleIndicator;
	private ImageView ivCardBackNoData;
	private List<CardItem> mCardBackItems = new ArrayList<CardItem>();
	private String mCardId;
	private int mIndex;
	private List<CardBackDetailFragment> mFragments = new ArrayList<CardBackDetailFragment>();
	private int scanType = 0;
	private String mItemId = "";
	private Card mCard;
	/**
	 * Created on the activity's thread, so handleMessage runs setData there even when
	 * onGetCardFinish is called from another thread; the message's what value is not checked.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			setData();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_back_detail);
		ToolBarUtil.setToolBar(this);
		mCardId = getIntent().getStringExtra("cardid");
		scanType = getIntent().getIntExtra("scantype", 0);
		mItemId = getIntent().getStringExtra("itemid");
		// Without a card id no views are looked up and init never runs, so nothing is loaded.
		if (mCardId != null) {
			ivCardBackNoData = (ImageView) findViewById(R.id.ivCardBackNoData);
			vpContent = (ViewPager) findViewById(R.id.vpContent);
			mCircleIndicator = (CirclePageIndicator) findViewById(R.id.titles);
			init();
		}
	}

	private void init() {
		mCard = Card.getCardInfo(mCardId);
		if(mCard!=null){
			setData();
		}else{
			RemoteRequestClient.getCardByCardId(mCardId, this);
		}
		
	}

	private void setData() {
		mCardBackItems = mCard.getCardBackItems();
		if (mCardBackItems != null && !mCardBackItems.isEmpty()) {
			ivCardBackNoData.setVisibility(View.GONE);
			vpContent.setVisibility(View.VISIBLE);
			for (int i = 0; i < mCardBackItems.size(); i++) {
				CardItem backItem = mCardBackItems.get(i);
				// A page whose id matches the intent's item id becomes the start page. If none
				// match, or itemid was absent, mIndex stays 0 and the first page shows; with items
				// a, b, c and itemid b, mIndex becomes 1.
				if (backItem.item_id.equals(mItemId)) {
					mIndex = i;
				}
				CardBackDetailFragment fragment = new CardBackDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("cardbackitem", backItem);
				fragment.setArguments(bundle);
				mFragments.add(fragment);
			}
			vpContent.setAdapter(new CardBackDetailAdapter(
					getSupportFragmentManager(), mFragments));

			// Asks for a fresh layout on a later pass of the message queue, after the adapter has
			// been attached.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					vpContent.requestLayout();

				}
			});
			vpContent.setCurrentItem(mIndex);
			// The dot indicator appears only when there are at least two pages.
			if (mFragments.size() > 1) {
				mCircleIndicator.setVisibility(View.VISIBLE);
				mCircleIndicator.setViewPager(vpContent);
			} else {
				mCircleIndicator.setVisibility(View.GONE);
			}
		}else{
			vpContent.setVisibility(View.GONE);
			ivCardBackNoData.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = true;
		// Only scantype 2 (SCAN_MYSELF) adds the edit menu; other values, including the default 0,
		// fall back to the base menu.
		if (scanType == SCAN_MYSELF) {
			getMenuInflater().inflate(R.menu.menu_card_back_detail, menu);
		} else {
			result = super.onCreateOptionsMenu(menu);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The empty check keeps getCurrentItem from indexing into a list with no back items.
		if (item.getItemId() == R.id.action_edit_back && mCardBackItems != null
				&& !mCardBackItems.isEmpty()) {
			Intent intent = new Intent(this, EditCardBackActivity.class);
			intent.putExtra("cardid", mCardId);
			Bundle bundle = new Bundle();
			// Edits the page currently shown in the pager.
			bundle.putSerializable("carditem", mCardBackItems.get(vpContent.getCurrentItem()));
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onGetCardFinish(Card card) {
		// A null card means the request gave nothing back, so only a toast is shown and setData is
		// not run.
		if(card==null){
			CommonUtil.showToast(R.string.network_no_respond, Toast.LENGTH_SHORT);
		}else{
			mCard = card;
			mHandler.sendEmptyMessage(MSG_UPDATE_UI);
		}
	}

}
