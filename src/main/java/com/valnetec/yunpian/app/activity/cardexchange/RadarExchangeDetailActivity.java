/*
 * Lists the nearby users that the radar screen found, using the static mRadarShowEntities that
 * RadarExchangeActivity assigns just before it starts this activity, and shows how many there are.
 */
package com.valnetec.yunpian.app.activity.cardexchange;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.adapter.RadarExchangeDetailAdapter;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.entity.RadarShowEntity;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息详情页面
 */
public class RadarExchangeDetailActivity extends BaseActivity{

	/**
	 * Shared through a static field instead of intent extras, so it must be set before this
	 * activity is created.
	 */
	public static List<RadarShowEntity> mRadarShowEntities = new ArrayList<RadarShowEntity>();
	private TextView tvPrompt;
	private RadarExchangeDetailAdapter mAdapter;
	private ListView lvResults;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radar_exchange_datail);
		ToolBarUtil.setToolBar(this);
		tvPrompt = (TextView) findViewById(R.id.tvPrompt);
		mAdapter = new RadarExchangeDetailAdapter(this);
		lvResults = (ListView) findViewById(R.id.lvResults);
		lvResults.setAdapter(mAdapter);
		
		//将集合放入适配器中
		if (mRadarShowEntities != null && !mRadarShowEntities.isEmpty()) {
			tvPrompt.setText("已找到" + mRadarShowEntities.size() + "位商友");
			mAdapter.setRadarShowEntities(mRadarShowEntities);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isFinishing is false on a configuration change, so the list survives a rotation.
		if (mRadarShowEntities != null && isFinishing()) {
			// Only this page lets go of the list; the radar screen keeps it, and a rotation keeps it here.
			mRadarShowEntities = new ArrayList<RadarShowEntity>();
		}
	}
}
