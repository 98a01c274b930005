/*
 * Shows the signed-in user's own feed posts in a pull-to-refresh list, with paged loading, a
 * detail screen for each post, and deletion. requestDynamicList fetches a page, and handlerData
 * flattens each returned group into its child posts. updateListUI then either replaces or appends
 * rows through one adapter that is created the first time it runs. Pulling down, returning from a
 * detail screen with a non-cancelled result, and a successful delete all reload from offset 0; the
 * last two also mark DynamicFragment for reload. Pulling up passes the adapter's current count as
 * the next offset.
 */
package com.valnetec.yunpian.app.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.dynamic.adapter.DynamicMainAdapters;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicListBean;
import com.valnetec.yunpian.app.dynamic.http.bean.ReleaseDynamicStatusBean;
import com.valnetec.yunpian.app.dynamic.http.providers.ProviderFactory;
import com.valnetec.yunpian.app.dynamic.http.utils.ToastUtil;
import com.valnetec.yunpian.app.dynamic.http.web.ErrorEnum;
import com.valnetec.yunpian.app.dynamic.http.web.OnReceiveListener;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshBase;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshListView;
import com.valnetec.yunpian.app.dynamic.utils.DynamicUtils;
import com.valnetec.yunpian.app.dynamic.view.BandButtonAlertDialog;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.util.ArrayList;
import java.util.List;

public class MyDynamicActivity extends BaseActivity implements View.OnClickListener
{

	/**
	 * The page size sent with each request.
	 */
	private static final int LIMIT=10;

	private PullToRefreshListView mPullToRefreshListView;

	private DynamicMainAdapters myAdapter;

	/**
	 * Backing list handed to the adapter; paging reads its last element to get the feed id for the
	 * next request.
	 */
	private List<DynamicBean> myDataList;

	private DynamicListBean mDynamicListBean;

	/**
	 * Request code for the detail screen; onActivityResult reacts only to this code.
	 */
	private static final int DYNAMIC_DETAIL_REQUEST_CODE=5;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_dynamic_mydynamic );

		init();

		requestDynamicList(0);

		ToolBarUtil.addSwipeBack(this);
	}

	private void init(){
		setTitle("我的动态");
		mPullToRefreshListView= ((PullToRefreshListView) findViewById(R.id.dynamic_pulltorefreshlistview));
		mPullToRefreshListView.setOnRefreshListener( mOnRefreshListener2 );


		myDataList=new ArrayList<DynamicBean>();
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Any result other than RESULT_CANCELED from the detail screen is treated as a possible
		// change, so the list reloads from the first page.
		if(resultCode!=RESULT_CANCELED){
			switch( requestCode )
			{
				case DYNAMIC_DETAIL_REQUEST_CODE:
					DynamicFragment.setNeedReloadData();
					requestDynamicList(0);
					break;
				default:
					break;
			}
		}

		super.onActivityResult( requestCode, resultCode, data );
	}

	/**
	 * start is the page offset. 0 means a full refresh with lastFeedId 0. Any other value reads
	 * fedid from the last element of myDataList, so myDataList must be non-empty then, or
	 * get(size-1) throws. The uid comes from the provider center, and LIMIT caps the page size.
	 */
	private void requestDynamicList(final int start){
		int lastFeedId=0;
		if(start==0){
			lastFeedId=0;
		}else{
			lastFeedId=myDataList.get(myDataList.size()-1).fedid;
		}
		ProviderFactory.getYunMoFangServiceProvider().requestDynamicList(this,1,start, LIMIT,ProviderFactory.getYunMoFangProviderCenter().getUid(this),lastFeedId,new OnReceiveListener<DynamicListBean>(){
			@Override
			public void onSucceed(DynamicListBean dynamicListBean){
				// The refresh indicator is stopped on both success and error; otherwise the
				// pull-to-refresh header would stay visible.
				mPullToRefreshListView.onRefreshComplete();
				mDynamicListBean = dynamicListBean;
				if (start == 0) {
					// An empty first page clears the old rows and shows a toast. updateListUI
					// still runs with an empty list, so the list ends up blank.
					if (dynamicListBean.list == null || dynamicListBean.list.isEmpty()) {
						myDataList.clear();
						ToastUtil.showToast(MyDynamicActivity.this, MyDynamicActivity.this.getString(R.string.toast_dynamic_my_list_null));
					}
					updateListUI(true, handlerData(dynamicListBean.list));
				} else {
					updateListUI(false, handlerData(dynamicListBean.list));
				}
			}

			@Override
			public void onError( ErrorEnum errorEnum )
			{
				// On failure the rows already shown are kept unchanged.
				mPullToRefreshListView.onRefreshComplete();
			}
		});
	}
	/**
	 * Flattens groups into one row list. Each group's children are appended in order, and only the
	 * first child of each group gets the group's time to display. For example, groups A (time tA,
	 * children a1, a2) and B (time tB, child b1) give [a1 showing tA, a2, b1 showing tB]. A null
	 * list returns an empty list.
	 */
	private List<DynamicBean> handlerData(List<DynamicBean> list) {
		List<DynamicBean> handlerList = new ArrayList<DynamicBean>();
		if (list == null) {
			return handlerList;
		}

		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.get(i).childlist.size(); j++) {
				if (j==0) {
					list.get(i).childlist.get(j).isVisibilityTime = true;
					list.get(i).childlist.get(j).visibilityTime = list.get(i).time;
				}

				handlerList.add(list.get(i).childlist.get(j));
			}
		}

		return handlerList;
	}
	/**
	 * 更新界面
     */
	private void updateListUI(boolean isRefresh,List<DynamicBean> handlerList){
		// The adapter is built once, on the first response, with this activity as the
		// delete-button listener.
		if (myAdapter == null) {
			myDataList.clear();
			myAdapter = new DynamicMainAdapters(myDataList,DynamicMainAdapters.TYPE_MINE,this);
			myAdapter.setDeleteBtnListener(this);
		}

		// A refresh replaces the rows and re-attaches the adapter and item click listener; a later
		// page is appended through addData.
		if (isRefresh) {
			myDataList.clear();
			myDataList.addAll(handlerList);
			myAdapter.setData(myDataList);
			mPullToRefreshListView.getRefreshableView().setAdapter(myAdapter);
			mPullToRefreshListView.getRefreshableView().setOnItemClickListener(mOnItemClickListener);
		}else{
			myAdapter.addData(handlerList);
		}
	}

	private void requestDeleteDynamic(final int dFeedId) {
		ProviderFactory.getYunMoFangServiceProvider().requestDeleteDynamic(this, dFeedId, new OnReceiveListener<ReleaseDynamicStatusBean>() {
			@Override
			public void onSucceed(ReleaseDynamicStatusBean result) {
				// Only flag 1 counts as success. A null result or any other flag shows a failure
				// toast with the flag, or with nothing after the "=" when the result is null.
				if (result!=null && result.flag==1) {
					DynamicFragment.setNeedReloadData();

					ToastUtil.showToast(MyDynamicActivity.this,"删除成功");
					requestDynamicList(0);
				}else{
					ToastUtil.showToast(MyDynamicActivity.this,"删除失败Flag="+(result!=null ? String.valueOf(result.flag) : ""));
				}
			}

			@Override
			public void onError(ErrorEnum errorType) {
				ToastUtil.showToast(MyDynamicActivity.this,errorType.message);
			}
		});
	}

	private AdapterView.OnItemClickListener mOnItemClickListener=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick( AdapterView<?> adapterView, View view, int position,
				long id ) {
			// Records the click for behavior statistics, then opens the detail screen with a
			// request code so its result comes back to onActivityResult.
			UserBehaviorCountService.recordUserBehavior(MyDynamicActivity.this, UserBehaviorTypeConstant.DYN_PERSONAL_DTAIAL);

			DynamicUtils.startActivityForResultToDetail(MyDynamicActivity.this,
					myAdapter.getItem(position), DYNAMIC_DETAIL_REQUEST_CODE);
		}

	};

	private PullToRefreshBase.OnRefreshListener2 mOnRefreshListener2=new PullToRefreshBase.OnRefreshListener2(){

		@Override
		public void onPullDownToRefresh( PullToRefreshBase refreshView ) {
			requestDynamicList(0);
		}

		@Override
		public void onPullUpToRefresh( PullToRefreshBase refreshView ) {
			// With no rows yet, pulling up acts as a refresh because there is no last feed id to
			// page from; otherwise the current row count becomes the offset.
			if (myAdapter==null || myAdapter.getCount()==0) {
				requestDynamicList(0);
			}else{
				requestDynamicList(myAdapter.getCount());
			}
		}

	};
	
	@Override
	public void onClick( final View v ) {
		// The delete button's tag must hold the feed id as an Integer. Any other type makes the
		// cast throw, and a null tag throws when unboxed.
		final int dFeedId = (Integer) v.getTag();
		final BandButtonAlertDialog dialog = new BandButtonAlertDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("是否删除此条动态");
		// The "确定" button, set through setNegativeButton, sends the delete and closes the dialog;
		// "取消" only closes it.
		dialog.setNegativeButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestDeleteDynamic(dFeedId);
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
		
	}
}
