/*
 * Lists the user's share-card coin records page by page and shows the current connection count
 * passed in by the caller. onCreate registers on the event bus, sends the first records request
 * and lets pull-to-refresh send further ones. Each reply arrives in
 * onGetMyConnectionRecordsFinish, which appends the entries to the adapter and moves the paging
 * cursor. That cursor field is the only state shared between the request side and the reply
 * handler.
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
 * 类 名 称：GetConnnectionRecordsActivity<br>
 * 类 描 述：得到分享名片获取月币记录<br>
 */
public class GetConnnectionRecordsActivity extends BaseActivity{
	
	/** 传递当前连接数*/
	public static final String ARG_CONNECTIONS_COUNT = "connetcions_count";
	private TextView tvConnectionsCount;
	private int mConnnctionsCount;//当前连接数
	private MyMonkeyAdapter mAdpater;
	private PullToRefreshListView lvConnectionRecords;
	/**
	 * Paging cursor sent with each request. It starts at Integer.MAX_VALUE and becomes the ID of
	 * the last entry of each successful, non-empty reply.
	 */
	private int conectionRecordsId = Integer.MAX_VALUE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connnections_num);
		ToolBarUtil.setToolBar(this);
		showLoadingProgress();
		lvConnectionRecords = (PullToRefreshListView) findViewById(R.id.lvConnectionRecords);
		tvConnectionsCount = (TextView) findViewById(R.id.tvConnectionsCount);
		mConnnctionsCount = getIntent().getIntExtra(ARG_CONNECTIONS_COUNT, 0);
		tvConnectionsCount.setText(""+mConnnctionsCount);
		mAdpater = new MyMonkeyAdapter(this,false);
		lvConnectionRecords.setAdapter(mAdpater);
		// Registered before the first request is sent, and unregistered in onDestroy, so replies
		// reach this activity only while it is registered.
		EventBus.getDefault().register(this);
		
		
		final int userId = YunPianApplication.getApplication().getUser_2().getUserId();
		CardRequest.getMyConnectionRecords(userId, conectionRecordsId);
		lvConnectionRecords.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Each pull reuses the current cursor, so a refresh asks for the page after the
				// last one received rather than reloading from the top.
				CardRequest.getMyConnectionRecords(userId, conectionRecordsId);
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
			Intent intent = new Intent(GetConnnectionRecordsActivity.this,ShowRuleActivity.class);
			intent.putExtra("show_rule_kind", ShowRuleActivity.SHOW_CONNECTIONS_RULE_KIND);
			startActivity(intent);
			
		}else{
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	/**
	 * 方 法 名：onGetMyConnectionRecordsFinish
	 * 函数功能：获取我的分享名片记录后
	 * 参    数：@param event
	 * 返    回：void
	 * @param event
	 */
	@Subscriber
	private void onGetMyConnectionRecordsFinish(CardRequest.GetMyConnectionRecordsEvent event) {
		hideLoadingProgress();
		lvConnectionRecords.onRefreshComplete();
		if (event.resultCode == 0 && event.myMoneyEntities != null && !event.myMoneyEntities.isEmpty()) {
			// Example: a reply whose last entry has ID 41 sets the cursor to 41, and the next pull
			// sends 41. A failed or empty reply leaves both the cursor and the list unchanged, but
			// the spinner and refresh indicator are still cleared above.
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
