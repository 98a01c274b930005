/*
 * Lists the back sides of one of the user's cards and lets the user open one in detail or add
 * another. The card ID comes from the "cardid" extra, and the view is rebuilt from the stored card
 * in onResume, so returning from the editor or detail screen shows current data. A card with no
 * back items shows a placeholder image instead of the list. The add row is hidden when the list
 * holds seven items.
 */
package com.valnetec.yunpian.app.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.detail.CardBackDetailActivity;
import com.valnetec.yunpian.app.adapter.MyCardBackListAdapter;
import com.valnetec.yunpian.app.annotation.Extra;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.editor.EditCardBackActivity;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.util.List;

/**
 * 类 名 称：MyCardBackListActivity<br>
 * 类 描 述：我的名片反面列表<br>
 */
public class MyCardBackListActivity extends BaseActivity {

	 private Card mCard;

	@Extra(name = "cardid")
	private String mCardId;

	private List<CardItem> mCardBackItems;
	private MyCardBackListAdapter mAdapter;
	private LinearLayout llAddMore;
	private ListView lvMyCardBacks;
	private ImageView ivCardBackNoData,ivReturn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_card_back_list);
		ToolBarUtil.setToolBar(this);
		llAddMore= (LinearLayout) findViewById(R.id.llAddMore);
		lvMyCardBacks = (ListView) findViewById(R.id.lvMyCardBacks);
		ivCardBackNoData = (ImageView) findViewById(R.id.ivCardBackNoData);
		ivReturn =  (ImageView) findViewById(R.id.ivReturn);
		// A null or empty card ID closes the screen, since there is no card to read back items
		// from.
		if(mCardId ==null || "".equals(mCardId)){
			finish();
		}
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume rather than once, so the list reflects back items added or changed
		// elsewhere; the listeners are reattached each time as well.
		init();
		setListener();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		pause();
	}
	
	private void pause(){
		
	}
	
	private void init(){
		mCard = Card.getCardInfo(mCardId);
		if(mCard !=null){
			ivReturn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			mCardBackItems = mCard.getCardBackItems();
			if (mCardBackItems != null && !mCardBackItems.isEmpty()) {
				ivCardBackNoData.setVisibility(View.GONE);
				mAdapter = new MyCardBackListAdapter(MyCardBackListActivity.this, mCardBackItems);
				lvMyCardBacks.setAdapter(mAdapter);
				lvMyCardBacks.setVisibility(View.VISIBLE);
			} else {
				// Clearing the adapter matters because both the count check below and refreshUi
				// read lvMyCardBacks.getAdapter().
				mAdapter = null;
				lvMyCardBacks.setAdapter(null);
				lvMyCardBacks.setVisibility(View.GONE);
				ivCardBackNoData.setVisibility(View.VISIBLE);
			}
			// 反面数量已满时隐藏“添加更多”
			if(lvMyCardBacks.getAdapter() != null && lvMyCardBacks.getAdapter().getCount() == 7){
				lvMyCardBacks.setVisibility(View.VISIBLE);
				ivCardBackNoData.setVisibility(View.GONE);
				llAddMore.setVisibility(View.GONE);
			}
			
			
		}
		
		
				
	}
	
	private void setListener(){
		llAddMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MyCardBackListActivity.this, EditCardBackActivity.class);
				intent.putExtra("cardid", mCardId);
				startActivity(intent);
			}
		});
		lvMyCardBacks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				CardItem backItem =(CardItem) mAdapter.getItem(position);
				Intent  intent = new Intent(MyCardBackListActivity.this,CardBackDetailActivity.class);
				intent.putExtra("cardid", mCardId);
				intent.putExtra("scantype", 2);
				intent.putExtra("itemid", backItem.item_id);
				startActivity(intent);
				
			}
		});
		
		
		
		
	}

	public void refreshUi(){
		if(lvMyCardBacks.getAdapter() != null && lvMyCardBacks.getAdapter().getCount() == 0 ){
			lvMyCardBacks.setVisibility(View.GONE);
			ivCardBackNoData.setVisibility(View.VISIBLE);
		}
		// Shows the add row unconditionally. init only ever hides this row, so this is where it
		// becomes visible again after the list was full.
		llAddMore.setVisibility(View.VISIBLE);
		
	}




}
