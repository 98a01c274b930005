/*
 * Shows the user's published activities in a pull-to-refresh list and opens the detail screen for
 * a tapped row. Requests go out through DynamicRequest with this fragment's TAG, and the reply
 * comes back as an EventBus event delivered to the subscriber with that tag, which ends the
 * refresh and swaps the list data on success. The fragment registers with EventBus when its view
 * is created and unregisters in onDestroy.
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

/**
 * Lists the activities the user has published (the twin of MyJoinHdFragment).
 */
public class MyPublishHdFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Used both as the request tag and the subscriber tag; any other subscriber with the same tag
	 * and event type would receive the same replies.
	 */
	private static final String TAG = "MyPublishHdFragment";
	private PullToRefreshListView myListView;
	private MyHdAdapter myAdapter;
	private List<PublishJoinHdActivityInfo> allData;

	public static MyPublishHdFragment getInstance() {
		return new MyPublishHdFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registered before the first request goes out, so its reply cannot arrive before the
		// subscriber is listening.
		EventBus.getDefault().register(this);
		FrameLayout myLayout = (FrameLayout) inflater.inflate(R.layout.ptr_layout, container, false);
		myListView = (PullToRefreshListView) myLayout.findViewById(R.id.ptr_listView);
		myListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				DynamicRequest.getPublishActivity(TAG);
			}
		});
		// The adapter starts with an empty list; rows arrive only through onGetPublishActivity.
		allData = new ArrayList<PublishJoinHdActivityInfo>();
		myAdapter = new MyHdAdapter(allData, getActivity());
		myListView.setAdapter(myAdapter);
		myListView.setOnItemClickListener(this);
		DynamicRequest.getPublishActivity(TAG);
		return myLayout;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscriber(tag = TAG)
	private void onGetPublishActivity(ResponseBean.PublishJoinHdResult pjHdResult) {
		// Ends the refresh on every reply, success or not, so a failed request does not leave the
		// list refreshing.
		myListView.onRefreshComplete();
		// result_code 0 counts as success; on any other code the old rows stay.
		if (pjHdResult.result_code == 0) {
			// allData is reassigned to the reply's list and the same list is given to the adapter,
			// so the adapter and onItemClick index the same rows.
			allData = pjHdResult.activity_info;
			myAdapter.setData(allData);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), ActivityDetailActivity.class);
		// Passes the activity's fed_id under the extra key "fedid", taken from allData at the
		// clicked position.
		intent.putExtra("fedid", allData.get(position).fed_id);
		startActivity(intent);
	}
}
