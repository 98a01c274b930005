/*
 * Shows the members of one group, drawn first from the local content provider and then refreshed
 * from the network once. The CursorLoader delivers this group's valid rows to onLoadFinished,
 * which fills allData and splits it between the header grid and the main list. The first delivery
 * also starts getDataByNet, which asks for changes after the newest stored update_time. run() then
 * merges the reply on a background executor and passes deletions and updates to GroupManager. A
 * separate group-detail request feeds the ad banner through the EventBus subscriber tagged TAG.
 */
package com.valnetec.yunpian.app.activity.group;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.MagicCube.BasePtrListActivity;
import com.valnetec.yunpian.app.activity.MagicCube.MoreManagerListActivity;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.adapter.CommonAdapter;
import com.valnetec.yunpian.app.adapter.CommonViewHolder;
import com.valnetec.yunpian.app.annotation.Extra;
import com.valnetec.yunpian.app.annotation.Id;
import com.valnetec.yunpian.app.common.WebViewActivity;
import com.valnetec.yunpian.app.contentprovider.GroupPersonnelProvider;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshBase;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshListView;
import com.valnetec.yunpian.app.entity.AdInfoEntity;
import com.valnetec.yunpian.app.entity.GroupUserInfoEntity;
import com.valnetec.yunpian.app.information.YYNewsService;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.MagicCubeRequest;
import com.valnetec.yunpian.app.network2.RequestBuilder;
import com.valnetec.yunpian.app.network2.RequestCallBack;
import com.valnetec.yunpian.app.network2.RequestInterface;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.valnetec.yunpian.app.view.AdvertiseLayout.PagerLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The activity is its own click listener for both the header grid and the list, its own background
 * task on the news executor, and its own loader callback for local member rows.
 */
public class GroupPersonnelListActivity extends BasePtrListActivity<GroupUserInfoEntity> implements AdapterView
		.OnItemClickListener, Runnable, LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = "GroupPersonnelListActivity";
	protected PagerLayout advertisePager;
	protected GridView headerGrid;
	protected FrameLayout moreLayout;
	protected Button bottomBtn;
	protected List<AdInfoEntity> adDataList;
	protected View headerView;
	protected CommonAdapter<GroupUserInfoEntity> headGridAdapter;
	protected ArrayList<GroupUserInfoEntity> headerGridData;
	@Extra(name = "GROUP_ID")
	private String groupId = "";
	@Extra(name = "GROUP_NAME")
	protected String groupName = "";
	@Id
	private TextView tvTitle;
	/**
	 * Holds the update_time of the newest local row and is sent as last_time in the member
	 * request; it stays "0" until a loaded row supplies a value.
	 */
	private String curTimestamp = "0";
	protected int userId;

	@Override
	protected int getContentViewLayout() {
		return R.layout.activity_hotspot_person_list;
	}

	@Override
	protected void loadData() {
		showLoadingProgress();
		// The reply to this request reaches getAdInfo through the EventBus tag TAG; the member
		// list does not depend on it.
		MagicCubeRequest.getGroupDetail(1, groupId, page, TAG);
		// Local rows come back in onLoadFinished, and only that method starts the network fetch.
		getSupportLoaderManager().initLoader(LOAD_ID, null, this);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register call in initView, so the subscriber is not called after the
		// activity is gone.
		EventBus.getDefault().unregister(this);
		super.onDestroy();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Scrolling stops while the screen is hidden and restarts in onResume.
		if (advertisePager != null) {
			advertisePager.stopAutoScroll();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (advertisePager != null) {
			advertisePager.startAutoScroll();
		}
	}

	@Override
	protected void initView() {
		// Registration lets getAdInfo receive the group-detail reply posted with TAG.
		EventBus.getDefault().register(this);
		userId = YunPianApplication.getApplication().getAccount().getUserId();
		headerView = LayoutInflater.from(this).inflate(R.layout.header_hotspot_business_detail,
				null);
		advertisePager = (PagerLayout) headerView.findViewById(R.id.mc_advertise_pager);
		headerGrid = (GridView) headerView.findViewById(R.id.id_gridView);
		moreLayout = (FrameLayout) headerView.findViewById(R.id.search_more);
		bottomBtn = (Button) findViewById(R.id.id_btn);
		// The banner and the grid stay hidden until getAdInfo or upDataAdapter finds data to show
		// in them.
		advertisePager.setVisibility(View.GONE);
		headerGrid.setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ptrListView = (PullToRefreshListView) findViewById(android.R.id.list);
		// The inflated header becomes the list's header view, which shifts list item positions;
		// onItemClick corrects for this.
		ptrListView.getRefreshableView().addHeaderView(headerView);
		// Pull-to-refresh is off, so the list changes only when the loader delivers rows.
		ptrListView.setMode(PullToRefreshBase.Mode.DISABLED);
		tvTitle.setText(groupName);
		// initData must run before initAdapter, because headerGridData is created there and handed
		// to the grid adapter.
		initData();
		initAdapter();
		initListener();
	}

	private void initListener() {
		headerGrid.setOnItemClickListener(this);
		ptrListView.setOnItemClickListener(this);
		moreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupPersonnelListActivity.this, MoreManagerListActivity.class);
				intent.putExtra("GROUP_ID", groupId);
				// The "local" flag goes to the manager list along with the group id.
				intent.putExtra("local", true);
				startActivity(intent);
			}
		});
	}


	private void initData() {
		allData = new ArrayList<>();
		headerGridData = new ArrayList<>();
		adDataList = new ArrayList<>();
		int width = DisplayUtil.getScreenMetrics(YunPianApplication.getApplication()).x;
		// Banner height is 200/375 of the screen width. For a 1080-pixel width that is 1080 * 200
		// / 375 = 576. Multiplying first keeps the integer ratio from truncating to zero.
		int height = width * 200 / 375;
		advertisePager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		advertisePager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		// The pager gets adDataList itself, and getAdInfo later refills that same list in place.
		advertisePager.setIndicatorRes(R.drawable.dot_normal, R.drawable.dot_press).setData(adDataList);
		advertisePager.setItemClickListener(adClickListener);
	}

	protected void initAdapter() {
		baseAdapter = new CommonAdapter<GroupUserInfoEntity>(GroupPersonnelListActivity.this,
				baseListData, R.layout.listview_item_hotspot_person) {
			@Override
			public void convert(CommonViewHolder holder, GroupUserInfoEntity entity, int position) {
				holder.setText(R.id.tvUserName, entity.name);
				holder.setText(R.id.tvUserJob, entity.groupPosition);
				holder.setText(R.id.tvCompanyName, entity.company);
				holder.setText(R.id.tvConnections, getString(R.string.magic_fans) + "：" + entity.fans);
				holder.setVisible(R.id.tvConnections, !TextUtils.isEmpty(entity.fans));
				holder.setText(R.id.tvSupply, getString(R.string.my_supply) + "：" + entity.supply);
				holder.setVisible(R.id.tvSupply, !TextUtils.isEmpty(entity.supply));
				holder.setText(R.id.tvNeed, getString(R.string.my_damend) + "：" + entity.demand);
				holder.setVisible(R.id.tvNeed, !TextUtils.isEmpty(entity.demand));
				CommonUtil.loadAvatar((ImageView) holder.getView(R.id.ivUserPhoto), entity.avatar, entity.name);
			}
		};
		headGridAdapter = new CommonAdapter<GroupUserInfoEntity>(GroupPersonnelListActivity.this,
				headerGridData, R.layout.gridview_item_business_header) {
			@Override
			public void convert(CommonViewHolder holder, GroupUserInfoEntity entity, int position) {
				holder.setText(R.id.tvName, entity.name);
				holder.setText(R.id.tvPosition, entity.groupPosition);
				CommonUtil.loadAvatar((ImageView) holder.getView(R.id.ivIcon), entity.avatar, entity.name);
			}
		};
		ptrListView.setAdapter(baseAdapter);
		headerGrid.setAdapter(headGridAdapter);
	}

	/**
	 * Set in the network callback and read by run() on the executor thread.
	 */
	private ResponseBean.GroupPersonnelListResult resultData;
	/**
	 * Copy of allData taken on the main thread when the reply arrives, read by run().
	 */
	private List<GroupUserInfoEntity> savedData;
	private List<GroupUserInfoEntity> allData;
	private static final int LOAD_ID = 12221;
	/**
	 * Makes sure the network fetch starts only on the first loader delivery; later deliveries only
	 * refresh the adapters.
	 */
	private int netCount = 0;

	/**
	 * Posts the group id and the last_time value. On success it stores the reply and a snapshot,
	 * then hands the merge to YYNewsService.executor. On failure it only hides the progress
	 * indicator and does not retry.
	 */
	private void getDataByNet() {
		RequestCallBack<ResponseBean.GroupPersonnelListResult> cb = new
				RequestCallBack<ResponseBean.GroupPersonnelListResult>() {
					@Override
					public void onSuccess(Call<ResponseBean.GroupPersonnelListResult> call,
					                      Response<ResponseBean.GroupPersonnelListResult>
							                      response) {
						resultData = response.body();
						// A copy is used so run() is not affected when onLoadFinished clears and
						// refills allData on the main thread.
						savedData = new ArrayList<>(allData);
						YYNewsService.executor.execute(GroupPersonnelListActivity.this);
						hideLoadingProgress();
					}

					@Override
					public void onFail(Call<ResponseBean.GroupPersonnelListResult> call, Throwable t) {
						hideLoadingProgress();
					}
				};
		RequestInterface.GroupInterface groupRequest = RequestBuilder.getInstance().build
				(RequestInterface.GroupInterface.class);
		HashMap<String, Object> paraMap = new HashMap<>();
		paraMap.put("id", groupId);
		paraMap.put("last_time", curTimestamp);
		Call<ResponseBean.GroupPersonnelListResult> call = groupRequest.getGroupPersonnlList
				(RequestBuilder.getInstance().buildBody(paraMap));
		call.enqueue(cb);
	}

	/**
	 * Acts only when result_code is 0. A null or empty advert list hides the banner, and any other
	 * code leaves it as it was.
	 */
	@Subscriber(tag = TAG)
	private void getAdInfo(ResponseBean.McGroupDetailResult mcData) {
		hideLoadingProgress();
		if (mcData.result_code == 0) {
			if (mcData.data.advert_info != null && !mcData.data.advert_info.isEmpty()) {
				adDataList.clear();
				adDataList.addAll(mcData.data.advert_info);
				advertisePager.setVisibility(View.VISIBLE);
				// The pager is rebuilt from the refilled list before automatic scrolling starts.
				advertisePager.reLayoutByData(adDataList);
				advertisePager.startInitAutoScroll();
				advertisePager.setVisibility(View.VISIBLE);
			} else {
				advertisePager.setVisibility(View.GONE);
			}

		}
	}

	private View.OnClickListener adClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An ad without a link opens nothing.
			Object tag = v.getTag(R.id.tag_key_second);
			if (tag == null) {
				return;
			}
			// The view's second tag carries the ad's link, which is opened in the web view.
			String url = String.valueOf(tag);
			Intent intent = new Intent(GroupPersonnelListActivity.this, WebViewActivity.class);
			intent.putExtra("show_title", "");
			intent.putExtra("url", url);
			startActivity(intent);
		}
	};

	/**
	 * Sorts allData by the entity's natural ordering. Level 0 members go to the list; all other
	 * levels go to the grid, up to four. For example, with levels [1,0,2,1,1,3] the grid takes
	 * 1,2,1,1, the list takes the 0, and the level-3 member appears in neither.
	 */
	private void upDataAdapter() {
		Collections.sort(allData);
		baseListData.clear();
		headerGridData.clear();
		for (GroupUserInfoEntity entity : allData) {
			if (entity.level == 0) {
				baseListData.add(entity);
			} else {
				if (headerGridData.size() < 4) {
					headerGridData.add(entity);
				}
			}
		}
		if (headerGridData.isEmpty()) {
			headerGrid.setVisibility(View.GONE);
		} else {
			headerGrid.setVisibility(View.VISIBLE);

		}
		headGridAdapter.notifyDataSetChanged();
		baseAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GroupUserInfoEntity entity;
		if (parent == headerGrid) {
			entity = headerGridData.get(position);
		} else {
			// List positions count the header view, so the header count is subtracted. A tap on
			// the header or past the data gives an index out of range and is ignored. Grid
			// positions map directly.
			int index = position - ptrListView.getRefreshableView().getHeaderViewsCount();
			if (index < 0 || index >= baseListData.size()) {
				return;
			}
			entity = baseListData.get(index);
		}
		Intent intent = new Intent(this, CardDetailActivity.class);
		intent.putExtra("user_id", entity.uid);
		startActivity(intent);
	}


	@Override
	public void run() {
		if (null != resultData && resultData.result_code == 0) {
			List<GroupUserInfoEntity> changeData = new ArrayList<>();
			List<GroupUserInfoEntity> deleteData = new ArrayList<>();
			List<GroupUserInfoEntity> infoData = new ArrayList<>();
			if (null != resultData.user_info && !resultData.user_info.isEmpty()) {
				final Iterator<String> iterator = resultData.user_info.keySet().iterator();
				while (iterator.hasNext()) {
					final String key = iterator.next();
					infoData.add(resultData.user_info.get(key));
				}
			}
			for (final GroupUserInfoEntity entity : infoData) {
				entity.groupId = groupId;
				entity.update_time = resultData.update_time;
				if (entity.valid == 1) {
					for (final GroupUserInfoEntity saveEntity : savedData) {
						if (entity.uid.equals(saveEntity.uid)) {
							entity._id = saveEntity._id;
							break;
						}
					}
					changeData.add(entity);
				} else if (entity.valid == 0) {
					GroupUserInfoEntity changeEntity = null;
					for (final GroupUserInfoEntity saveEntity : savedData) {
						if (entity.uid.equals(saveEntity.uid)) {
							changeEntity = saveEntity;
							break;
						}
					}
					if (null != changeEntity) {
						changeEntity.update_time = resultData.update_time;
						deleteData.add(changeEntity);
					}
				}
			}
			GroupManager.deleteToDb(deleteData, groupId);
			GroupManager.writeToDb(changeData);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		// Selects only this group's rows with valid 1, newest update_time first.
		final String mSelectionClause = "group_id = ? AND valid = ? ";
		final String[] mSelectionArgs = {
				groupId, "1",
		};
		return new CursorLoader(this, GroupPersonnelProvider.CONTENT_URI, null,
				mSelectionClause, mSelectionArgs, "update_time desc");
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
		allData.clear();
		if (null != data && data.getCount() > 0) {
			// Rewinds the cursor, because a cursor delivered again may already have been read to
			// its end.
			data.moveToPosition(-1);
			while (data.moveToNext()) {
				final GroupUserInfoEntity entity = new GroupUserInfoEntity();
				entity._id = data.getString(data.getColumnIndex("_id"));
				entity.uid = data.getString(data.getColumnIndex("uid"));
				entity.avatar = data.getString(data.getColumnIndex("avatar"));
				entity.valid = data.getInt(data.getColumnIndex("valid"));
				entity.name = data.getString(data.getColumnIndex("name"));
				entity.sort_key = data.getString(data.getColumnIndex("sort_key"));
				entity.company = data.getString(data.getColumnIndex("company"));
				entity.position = data.getString(data.getColumnIndex("position"));
				entity.update_time = data.getString(data.getColumnIndex("update_time"));
				entity.groupId = data.getString(data.getColumnIndex("group_id"));
				entity.fans = data.getString(data.getColumnIndex("fans"));
				entity.supply = data.getString(data.getColumnIndex("supply"));
				entity.demand = data.getString(data.getColumnIndex("demand"));
				entity.level = data.getInt(data.getColumnIndex("level"));
				entity.groupPosition = data.getString(data.getColumnIndex("group_position"));
				allData.add(entity);
			}
			if (!allData.isEmpty()) {
				// Row 0 is the newest because of the "update_time desc" order. It is read before
				// upDataAdapter re-sorts allData.
				curTimestamp = allData.get(0).update_time;
			}
		}
		upDataAdapter();
		if (netCount == 0) {
			netCount = 1;
			this.getDataByNet();
		}
	}

	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {

	}

}
