/*
 * Shows the activities the current user has joined in a pull-to-refresh list, and opens a detail
 * screen when a row is tapped. onCreateView builds the list over an empty backing list, registers
 * with EventBus and sends the request. The response arrives in onGetJoinActivity, which swaps in
 * the returned list. onItemClick reads the fed_id from that same list, so it must stay the list
 * the adapter shows.
 */
package com.valnetec.yunpian.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.adapter.MyHdAdapter;
import com.valnetec.yunpian.app.dynamic.ActivityDetailActivity;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshBase;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshListView;
import com.valnetec.yunpian.app.entity.PublishJoinHdActivityInfo;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.DynamicRequest;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MyJoinHdFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "MyJoinHdFragment";
	private FrameLayout myLayout;
	private PullToRefreshListView myListView;
	private MyHdAdapter myAdapter;
	/**
	 * Rows currently shown, in adapter order. The whole list is replaced when a successful
	 * response arrives.
	 */
	private List<PublishJoinHdActivityInfo> allData;
	
	public static MyJoinHdFragment getInstance() {
		return new MyJoinHdFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		myLayout = (FrameLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.ptr_layout, container, false);
		myListView = (PullToRefreshListView) myLayout
				.findViewById(R.id.ptr_listView);
		myListView.setOnRefreshListener(mOnRefreshListener);
		allData = new ArrayList<PublishJoinHdActivityInfo>();
		myAdapter = new MyHdAdapter(allData, getActivity());
		myListView.setAdapter(myAdapter);
		myListView.setOnItemClickListener(this);
		// The request is sent on every view creation. Its result comes back through the TAG
		// subscriber below.
		DynamicRequest.getJoinActivity(TAG);
		return myLayout;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * The tag matches the one passed to getJoinActivity, which links this handler to that request.
	 * A nonzero result_code leaves the current list unchanged.
	 */
	@Subscriber(tag = TAG)
	private void onGetJoinActivity(ResponseBean.PublishJoinHdResult pjHdResult) {
		if (pjHdResult.result_code == 0) {
			// Reassigning allData keeps onItemClick indexing the same list that the adapter now
			// holds.
			allData = pjHdResult.activity_info;
			myAdapter.setData(allData);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), ActivityDetailActivity.class);
		intent.putExtra("fedid", allData.get(position).fed_id);
		startActivity(intent);
	}

	/**
	 * Both pull directions end in refreshUi. That only stops the refresh indicator; no new request
	 * is sent.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			refreshUi();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			refreshUi();
		}
	};

	private void refreshUi() {
		myListView.onRefreshComplete();
	}

}
