/*
 * Lists the user's glory-value records gained from likes, paging them in the same way as the
 * connection records screen. onCreate sends an initial request, pull-to-refresh sends more, and a
 * subscriber appends each result and advances a shared cursor. The current glory count comes from
 * the caller and is shown above the list.
 */
package com.valnetec.yunpian.app.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.adapter.MyMonkeyAdapter;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.network.CardRequest;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshBase;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshListView;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 类 名 称：GetGloryRecordsActivity<br>
 * 类 描 述：收到点赞获取荣耀值记录<br>
 */
public class GetGloryRecordsActivity extends BaseActivity{
	
	/** 传递当前荣耀值*/
	public static final  String ARG_GLORY_COUNT = "glory_count";
	private TextView tvGloryCount;
	private int mGloryCount;
	private MyMonkeyAdapter mAdpater;
	private PullToRefreshListView lvConnectionRecords;
	/**
	 * Paging cursor: Integer.MAX_VALUE before any reply, and afterwards the ID of the last entry
	 * received.
	 */
	private int conectionRecordsId = Integer.MAX_VALUE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_glory_records);
		ToolBarUtil.setToolBar(this);
		showLoadingProgress();
		lvConnectionRecords = (PullToRefreshListView) findViewById(R.id.lvConnectionRecords);
		tvGloryCount = (TextView) findViewById(R.id.tvGloryCount);
		mGloryCount = getIntent().getIntExtra(ARG_GLORY_COUNT, 0);
		tvGloryCount.setText(""+mGloryCount);
		// Built with true, whereas the connection records screen passes false to the same adapter.
		mAdpater = new MyMonkeyAdapter(this,true);
		lvConnectionRecords.setAdapter(mAdpater);
		EventBus.getDefault().register(this);
		final int userId = YunPianApplication.getApplication().getUser_2().getUserId();
		CardRequest.getMyGloryRecords(userId, conectionRecordsId);
		lvConnectionRecords.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Sends the cursor left by the last successful page, so each pull asks for the
				// next page.
				CardRequest.getMyGloryRecords(userId, conectionRecordsId);
			}
		});
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_connnections_num,menu);
		return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if(item.getItemId() == R.id.action_show_rule){
			Intent intent = new Intent(GetGloryRecordsActivity.this,ShowRuleActivity.class);
			// Uses the same menu resource as the connection screen, but tells the rule screen to
			// show the glory rule kind.
			intent.putExtra("show_rule_kind", ShowRuleActivity.SHOW_GLORYS_RULE_KIND);
			startActivity(intent);
			
		}else{
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Subscriber
	private void onGetMyConnectionRecordsFinish(CardRequest.GetMyConnectionRecordsEvent event) {
		hideLoadingProgress();
		lvConnectionRecords.onRefreshComplete();
		if (event.resultCode == 0 && event.myMoneyEntities != null && !event.myMoneyEntities.isEmpty()) {
			// Only a successful, non-empty reply moves the cursor and adds rows. For example, a
			// last entry with ID 17 makes the next request start from 17.
			conectionRecordsId = event.myMoneyEntities.get(event.myMoneyEntities.size() - 1).getId();
			mAdpater.addMyMoneyEntities(event.myMoneyEntities);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
