/*
 * Group detail screen showing a member list under a header that holds an auto-scrolling ad pager
 * and a grid of upper members. initView builds the header, disables pulling, and wires the
 * adapters and click listeners. loadData then requests the group detail, and getGroupInfo receives
 * the reply over EventBus. It fills the ad list, the grid list and the member list in place. Taps
 * on the grid or list open a member's card, and taps on an ad open either a multimedia viewer or a
 * web page.
 */
package com.valnetec.yunpian.app.activity.MagicCube;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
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
import com.valnetec.yunpian.app.activity.MultimediaShowActivity;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.adapter.CommonAdapter;
import com.valnetec.yunpian.app.adapter.CommonViewHolder;
import com.valnetec.yunpian.app.annotation.Extra;
import com.valnetec.yunpian.app.common.WebViewActivity;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshBase;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshListView;
import com.valnetec.yunpian.app.entity.AdInfoEntity;
import com.valnetec.yunpian.app.entity.McGroupDetailEntity;
import com.valnetec.yunpian.app.fragment.MultimediaInfoFragment;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.MagicCubeRequest;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.valnetec.yunpian.app.view.AdvertiseLayout.PagerLayout;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class BusinessCircleDetailActivity extends BasePtrListActivity<McGroupDetailEntity.UserInfoEntity> {
	
	private static final String TAG = "BusinessCircleDetailActivity";
	
	/**           Intent 字段          **/
	@Extra(name = "GROUP_ID")
	protected String groupId = "";
	/**
	 * groupId and groupName are marked as intent extras under these names and both default to
	 * empty; groupName becomes the title in initView.
	 */
	@Extra(name = "GROUP_NAME")
	protected String groupName = "";
	
	/**           界面元素          **/
	protected View headerView;
	protected PagerLayout advertisePager;
	protected GridView headerGrid;
	protected FrameLayout moreLayout;
	protected Button bottomBtn;
	protected TextView tvTitle;
    
	/**           数据源          **/
    protected int  userId;
	/**
	 * This same list instance is handed to the pager in initData, so updates must change its
	 * contents rather than replace it.
	 */
	protected List<AdInfoEntity> adDataList;
	/**
	 * Backs headGridAdapter and is refilled in place by getGroupInfo.
	 */
	protected ArrayList<McGroupDetailEntity.UserInfoEntity> headerGridData;
	protected CommonAdapter<McGroupDetailEntity.UserInfoEntity> headGridAdapter;
    
	@Override
    protected int getContentViewLayout() {
        return R.layout.activity_hotspot_person_list;
    }
	
	@Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
	
	@Override
    public void onPause() {
        super.onPause();
        // Auto-scroll stops while the screen is paused and restarts in onResume.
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
		// Registered here and unregistered in onDestroy, so getGroupInfo can receive the detail
		// reply.
		EventBus.getDefault().register(this);
		
		userId = YunPianApplication.getApplication().getAccount().getUserId();
		// Inflated without a parent, because addHeaderView below attaches it to the list.
		headerView = LayoutInflater.from(this).inflate(R.layout.header_hotspot_business_detail, null);
		advertisePager=(PagerLayout)headerView.findViewById(R.id.mc_advertise_pager);
		headerGrid = (GridView)headerView.findViewById(R.id.id_gridView);
		moreLayout = (FrameLayout)headerView.findViewById(R.id.search_more);
		bottomBtn = (Button)findViewById(R.id.id_btn);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		ptrListView = (PullToRefreshListView)findViewById(android.R.id.list);
		ptrListView.getRefreshableView().addHeaderView(headerView);
		// Pulling is disabled, so the data shown comes from the loadData call made at creation.
		ptrListView.setMode(PullToRefreshBase.Mode.DISABLED);
		// The header stays hidden until a reply with result_code 0 arrives.
		headerView.setVisibility(View.GONE);
		tvTitle.setText(groupName);
		// initData needs advertisePager and initAdapter needs ptrListView, so both run after the
		// lookups above.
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
				Intent intent = new Intent(BusinessCircleDetailActivity.this, MoreManagerListActivity.class);
				intent.putExtra("GROUP_ID", groupId);
				startActivity(intent);
			}
		});
	}

	private void initData() {
		headerGridData = new ArrayList<>();
		adDataList = new ArrayList<>();
		android.graphics.Point p = DisplayUtil.getScreenMetrics(YunPianApplication.getApplication());
		int windowW = p.x;
		// The ad height keeps a 75:51 width-to-height ratio using integer division; for a
		// 1080-pixel-wide screen, 1080*51/75 = 734.
		int h = windowW*51/75;
		advertisePager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
		advertisePager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,h));
		// The pager starts with the empty adDataList, which getGroupInfo later fills before
		// calling reLayoutByData.
		advertisePager.setIndicatorRes(R.drawable.dot_normal,R .drawable.dot_press)
				.setData(adDataList);
		advertisePager.setItemClickListener(adClickListener);
	}

	protected void initAdapter() {
		// Each member row shows name, group position, company, fans, supply and demand; the supply
		// and demand lines are hidden when those fields are empty.
		baseAdapter = new CommonAdapter<McGroupDetailEntity.UserInfoEntity>(this,baseListData,R.layout.listview_item_hotspot_person) {
			@Override
			public void convert(CommonViewHolder holder, 
					McGroupDetailEntity.UserInfoEntity entity, int position) {
				holder.setText(R.id.tvUserName,entity.name);
				holder.setText(R.id.tvUserJob,entity.group_position);
				holder.setText(R.id.tvCompanyName,entity.company);
				holder.setText(R.id.tvConnections,getString(R.string.magic_fans)+"："+entity.fans);
				holder.setText(R.id.tvSupply,getString(R.string.my_supply)+"："+entity.supply);
				holder.setText(R.id.tvNeed,getString(R.string.my_damend)+"："+entity.demand);
				holder.setVisible(R.id.tvSupply, !TextUtils.isEmpty(entity.supply));
				holder.setVisible(R.id.tvNeed, !TextUtils.isEmpty(entity.demand));
				CommonUtil.loadAvatar((ImageView) holder.getView(R.id.ivUserPhoto), entity.avatar, entity.name);
			}
		};
		
		// Grid cells for upper_info members show only the name, the position and the avatar.
		headGridAdapter = new CommonAdapter<McGroupDetailEntity.UserInfoEntity>(this,headerGridData,R.layout.gridview_item_business_header) {
			@Override
			public void convert(CommonViewHolder holder, McGroupDetailEntity.UserInfoEntity entity, int position) {
				holder.setText(R.id.tvName,entity.name);
				holder.setText(R.id.tvPosition,entity.group_position);
				CommonUtil.loadAvatar((ImageView) holder.getView(R.id.ivIcon), entity.avatar, entity.name);
			}
		};
		ptrListView.setAdapter(baseAdapter);
		headerGrid.setAdapter(headGridAdapter);
	}

	@Override
    protected void loadData() {
        showLoadingProgress();
        // The TAG passed here is also the subscriber tag of getGroupInfo, which pairs the request
        // with its reply; the first argument is always 0 here.
        MagicCubeRequest.getGroupDetail(0, groupId, page, TAG);
    }
	
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.e(TAG, "parent="+view);
		McGroupDetailEntity.UserInfoEntity entity;
		// The grid has no header rows, so its position indexes headerGridData directly.
		if(parent==headerGrid){
			entity = headerGridData.get(position);
		}else{
			// List positions count header views. With the one header added in initView, position 3
			// maps to index 2, and a tap on the header gives -1 and is ignored.
			int index = position-ptrListView.getRefreshableView().getHeaderViewsCount();
			if (index < 0 || index >= baseListData.size()) {
				return;
			}
			entity = baseListData.get(index);
		}
		Intent intent = new Intent(BusinessCircleDetailActivity.this,CardDetailActivity.class);
		intent.putExtra("user_id", entity.user_id);
		startActivity(intent);
	}
	
	/** 广告Item点击事件 */
	private View.OnClickListener adClickListener =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The ad URL is read from the view's tag_key_second tag; a missing or empty value
			// makes the tap do nothing.
			Object tag = v.getTag(R.id.tag_key_second);
			String url = tag == null ? null : String.valueOf(tag);
			if (!TextUtils.isEmpty(url)) {
				Intent intent;
				// URLs containing this marker open the multimedia viewer in AD mode with mxUserId
				// -1; all other URLs open in the web view with an empty title.
				if (url.contains("moxiu.yycube")) {
					intent = new Intent(BusinessCircleDetailActivity.this, MultimediaShowActivity.class);
					intent.putExtra("mxUserId", -1);
					intent.putExtra("scan_type", MultimediaInfoFragment.AD);
					intent.putExtra("urltag", url);
				} else {
					intent = new Intent(BusinessCircleDetailActivity.this, WebViewActivity.class);
					intent.putExtra("show_title","");
					intent.putExtra("url",url);
				}
				startActivity(intent);
			}
		}
	};
	
    /**
     * 获取数据
     *
     * @param mcData {@link ResponseBean.McGroupDetailResult}
     */
    @Subscriber(tag = TAG)
    private void getGroupInfo(ResponseBean.McGroupDetailResult mcData) {
		// Progress is hidden for every reply, including failed ones.
		hideLoadingProgress();
		// Any non-zero result_code leaves all views and data as they were.
		if(mcData.result_code == 0){
			headerView.setVisibility(View.VISIBLE);
			if(mcData.data.advert_info != null && !mcData.data.advert_info.isEmpty()){
				// Cleared and refilled rather than replaced, because the pager holds this same
				// list.
				adDataList.clear();
				adDataList.addAll(mcData.data.advert_info);
				advertisePager.setVisibility(View.VISIBLE);
				advertisePager.reLayoutByData(adDataList);
				advertisePager.startInitAutoScroll();
				advertisePager.setVisibility(View.VISIBLE);
			}else{
				// A reply without ads hides the pager, and adDataList keeps its previous items.
				advertisePager.setVisibility(View.GONE);
			}
			if(mcData.data.upper_info != null && !mcData.data.upper_info.isEmpty()){
				headerGridData.clear();
				headerGridData.addAll(mcData.data.upper_info);
				headGridAdapter.notifyDataSetChanged();
				headerGrid.setVisibility(View.VISIBLE);
			}else{
				headerGrid.setVisibility(View.GONE);
			}
			// A null normal_info leaves the previous member rows in place, while an empty one
			// clears them.
			if(mcData.data.normal_info != null){
				baseListData.clear();
				baseListData.addAll(mcData.data.normal_info);
				baseAdapter.notifyDataSetChanged();
			}
		}
	}

    
}
