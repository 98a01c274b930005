/*
 * Shows the card backs stored for one card, picked by the "cardid" extra, and reloads them on
 * every resume so the screen reflects changes made in other screens. onCreate binds the views and
 * reads the id, then each onResume calls init to load the card and pick between the list and an
 * empty-state image, and then calls setListener. The add button opens the editor with the card id.
 * Tapping a row opens the detail screen with the card id, scan type 1 and that row's item id.
 */
package com.valnetec.yunpian.app.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.cardholder.Card;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.detail.CardBackDetailActivity;
import com.valnetec.yunpian.app.editor.EditCardBackActivity;

import java.util.List;

public class MyCardBackListActivity extends BaseActivity {

	private ImageView ivReturn;
	private ListView lvMyCardBacks;
	private LinearLayout llAddMore;
	private ImageView ivCardBackNoData;
	private String mCardId;
	private Card mCard;
	private List<CardItem> mCardBackItems;
	private MyCardBackListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_card_back_list);

		llAddMore = (LinearLayout) findViewById(R.id.llAddMore);
		lvMyCardBacks = (ListView) findViewById(R.id.lvMyCardBacks);
		ivCardBackNoData = (ImageView) findViewById(R.id.ivCardBackNoData);
		ivReturn = (ImageView) findViewById(R.id.ivReturn);

		Intent intent = getIntent();
		// The id is forwarded to both screens this activity opens; a null or empty id finishes the
		// activity.
		mCardId = intent.getStringExtra("cardid");
		if (mCardId == null || "".equals(mCardId)) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// init must run before setListener so that the row-click handler reads the adapter built
		// for the data just loaded.
		init();
		setListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
		pause();
	}

	private void pause() {

	}

	/**
	 * Only a non-empty list of backs gets an adapter and is made visible; otherwise the list is
	 * cleared and hidden and the empty image shown.
	 */
	private void init() {
		// The card is looked up again on every resume. When the lookup returns null, nothing here
		// changes: the views keep their earlier state and the back arrow gets no click handler.
		mCard = Card.getCardInfo(mCardId);
		if (mCard != null) {
			ivReturn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			mCardBackItems = mCard.getCardBackItems();
			// For example, an empty list sets a null adapter, so the ListView shows no stale rows
			// from an earlier resume.
			if (mCardBackItems != null && !mCardBackItems.isEmpty()) {
				ivCardBackNoData.setVisibility(View.GONE);
				mAdapter = new MyCardBackListAdapter(this, mCardBackItems);
				lvMyCardBacks.setAdapter(mAdapter);
				lvMyCardBacks.setVisibility(View.VISIBLE);
			} else {
				mAdapter = null;
				lvMyCardBacks.setAdapter(null);
				lvMyCardBacks.setVisibility(View.GONE);
				ivCardBackNoData.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setListener() {
		// Calling these setters again on each resume replaces the earlier handlers rather than
		// adding more, because each view holds one listener of each kind.
		llAddMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyCardBackListActivity.this,
						EditCardBackActivity.class);
				intent.putExtra("cardid", mCardId);
				startActivity(intent);
			}
		});

		lvMyCardBacks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the same list the adapter was built from, so the cast
				// matches the element type.
				CardItem cardBackItem = (CardItem) mAdapter.getItem(position);
				Intent intent = new Intent(MyCardBackListActivity.this,
						CardBackDetailActivity.class);
				intent.putExtra("cardid", mCardId);
				intent.putExtra("scantype", 1);
				intent.putExtra("itemid", cardBackItem.item_id);
				startActivity(intent);
			}
		});
	}
}
