/*
 * Lists news articles for the category entity passed in the fragment arguments. RepeatRunnable
 * fetches them on YYNewsService.executor and reports back through setData. allData collects every
 * fetched article, while showData is the prefix actually displayed, and each refresh grows it by
 * at most 20 items. Pulling down clears allData and fetches again. Pulling up either reveals more
 * cached articles or starts another fetch once all of them are shown, and tapping a row opens
 * NewsWebViewActivity with that article.
 */
package com.valnetec.yunpian.app.information;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.WebViewActivity;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshBase;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshListView;
import com.valnetec.yunpian.app.entity.NewsCategoryChildEntity;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;

import java.util.ArrayList;

public class InfoFragment_HomePage extends Fragment implements
		AdapterView.OnItemClickListener, RepeatRunnable.RunnableCallBack {

	private YYHomePageListAdapter myAdapter;
	private FrameLayout myLayout;
	private PullToRefreshListView myListView;
	private RelativeLayout loadingLayout;

	private ArrayList<NewsCategoryChildEntity.Channel_items> channel_items;

	// 所有数据
	private ArrayList<InfoInterface.ArticleCategory.ArticleInfo> allData;
	// 显示的数据，上下拉进行的增减
	private ArrayList<InfoInterface.ArticleCategory.ArticleInfo> showData;

	/**
	 * The entity travels as a Serializable argument keyed by this class's name, and onCreateView
	 * reads it back under the same key.
	 */
	public static InfoFragment_HomePage getInstance(NewsCategoryChildEntity data) {
		InfoFragment_HomePage fragment = new InfoFragment_HomePage();
		Bundle bundle = new Bundle();
		bundle.putSerializable(InfoFragment_HomePage.class.getName(), data);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NewsCategoryChildEntity data = (NewsCategoryChildEntity) getArguments()
				.getSerializable(InfoFragment_HomePage.class.getName());

		myLayout = (FrameLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_info_home_page, container, false);
		myListView = (PullToRefreshListView) myLayout
				.findViewById(R.id.yy_news_homepage_fragment_listview);
		loadingLayout = (RelativeLayout) myLayout
				.findViewById(R.id.loading_layout);

		// With no entity, no adapter or listener is set and no fetch starts, so the list stays
		// empty behind the loading layout.
		if (data != null) {
			channel_items = data.channel_items;
			for (NewsCategoryChildEntity.Channel_items item : channel_items) {
				// Each channel item is stamped with the parent entity's id before the list is
				// handed to RepeatRunnable.
				item.parentId = data.id;
			}

			allData = new ArrayList<InfoInterface.ArticleCategory.ArticleInfo>();
			showData = new ArrayList<InfoInterface.ArticleCategory.ArticleInfo>();

			myAdapter = new YYHomePageListAdapter(allData, getActivity());
			myListView.setAdapter(myAdapter);
			myListView.setOnItemClickListener(this);
			myListView.setOnRefreshListener(mOnRefreshListener);

			YYNewsService.executor.execute(new RepeatRunnable(this,
					channel_items, true, true));
		}
		return myLayout;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (YYNewsHomePageActivity.CUR_CONTENT_CLICK_COUNT != -1) {
			UserBehaviorCountService.recordUserBehavior(getActivity(),
					YYNewsHomePageActivity.CUR_CONTENT_CLICK_COUNT);
		}

		Intent intent = new Intent(getActivity(), NewsWebViewActivity.class);
		// position is used as an index into showData, the list the adapter displays after
		// refreshUi.
		InfoInterface.ArticleCategory.ArticleInfo info = showData.get(position);

		Bundle bundle = new Bundle();
		bundle.putSerializable(WebViewActivity.ARTICLE_URL, info.url);
		bundle.putSerializable(WebViewActivity.ARTICLE_DATA, info);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void setData(final ArrayList<InfoInterface.ArticleCategory.ArticleInfo> cacheList) {
		// Results arrive through this callback and are posted to the UI thread. They are dropped
		// if the fragment is no longer attached to an activity.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 如果是第一次下载，就清空显示数据
					if (allData.isEmpty() && !cacheList.isEmpty()) {
						// After a pull-down has emptied allData, the first non-empty batch drops
						// the old rows so that showData restarts from the new data. An empty batch
						// leaves the old rows in place.
						showData.clear();
					}
					allData.addAll(cacheList);
					refreshUi();
				}
			});
		}
	}

	/**
	 * Appends the next slice of allData to showData. Example: with 50 fetched and 20 shown, the
	 * gap of 30 exceeds 20, so items 20 to 39 are added. On the next call the gap is 10 and items
	 * 40 to 49 are added. A gap of exactly 20 takes the second branch and adds the same 20 items.
	 */
	private void refreshUi() {
		loadingLayout.setVisibility(View.GONE);

		// 变长
		if (allData.size() - showData.size() > 20) {
			showData.addAll(allData.subList(showData.size(), showData.size()
					+ 20));
		} else if (allData.size() > showData.size()) {
			showData.addAll(allData.subList(showData.size(), allData.size()));
		}

		myAdapter.setData(showData);
		// Reached on every path, so the pull-to-refresh indicator stops even when nothing was
		// added.
		myListView.onRefreshComplete();
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// showData is kept until new data arrives, so the visible rows stay on screen during
			// the fetch.
			allData.clear();
			YYNewsService.executor.execute(new RepeatRunnable(
					InfoFragment_HomePage.this, channel_items, true, true));

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// A new fetch, with false as its first flag, starts only when every cached article is
			// already shown. Otherwise the next cached slice is revealed without starting a fetch.
			if (showData.size() >= allData.size()) {
				YYNewsService.executor.execute(new RepeatRunnable(
						InfoFragment_HomePage.this, channel_items, false, true));

			} else {
				refreshUi();
			}
		}
	};

}
