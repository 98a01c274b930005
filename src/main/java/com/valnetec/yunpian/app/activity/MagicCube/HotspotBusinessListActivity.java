/*
 * Shows a paged list of groups, each with name, description, member count and logo, and loads the
 * next page when the user pulls up. initView registers this activity on the EventBus and sets up
 * the adapter and the pull listener. loadData sends a MagicCubeRequest tagged with TAG, and the
 * reply reaches onHotSpotBusinessInfo, whose subscriber tag is the same string; that handler
 * advances page and appends rows. Tapping a row opens BusinessCircleDetailActivity for that group,
 * and onDestroy unregisters from the bus.
 */
package com.valnetec.yunpian.app.activity.MagicCube;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.adapter.CommonAdapter;
import com.valnetec.yunpian.app.adapter.CommonViewHolder;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshBase;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshListView;
import com.valnetec.yunpian.app.entity.MagicCubeDataEntity;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.MagicCubeRequest;
import com.valnetec.yunpian.app.share.Constants;
import com.valnetec.yunpian.app.util.CommonUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 热点业务圈
 */
public class HotspotBusinessListActivity extends BasePtrListActivity<MagicCubeDataEntity.GroupInfoEntity> {

    private static final String TAG = "HotspotBusinessListActivity";


    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_hotspot_person_list;
    }


    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy means no further reply is delivered to this
        // finished instance.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        // Registration pairs with the unregister in onDestroy; a reply posted while this instance
        // is not registered has no receiver here.
        EventBus.getDefault().register(this);
        ptrListView = (PullToRefreshListView)findViewById(android.R.id.list);
        ptrListView.setOnItemClickListener(this);
        baseAdapter  = new CommonAdapter<MagicCubeDataEntity.GroupInfoEntity>(this, baseListData, R.layout.listview_item_hotspot_business) {
            @Override
            public void convert(CommonViewHolder holder, MagicCubeDataEntity.GroupInfoEntity entity, int position) {
                holder.setText(R.id.tvName, entity.name);
                holder.setViewStateByText(R.id.tvDescription, entity.desp);
                // Rendered as the localized label, a full-width colon and the count, for example
                // "<member_num>：12".
                holder.setViewStateByText(R.id.tvMemberNum, getString(R.string.member_num) + "："+ entity.count);
                CommonUtil.loadImage((ImageView)holder.getView(R.id.ivIcon), entity.logo, R.drawable.shangquan_default, Constants.groupOptions);
            }
        };
        ptrListView.setAdapter(baseAdapter);

        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Pulling down does nothing, so the list is never cleared or reloaded from here; only
            // pulling up fetches more.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });

    }

    @Override
    protected void loadData() {
        // page is advanced only in the reply handler, so pulling again before a reply arrives asks
        // for the same page.
        MagicCubeRequest.getCubeInfo(3, 0, 0, 100, page, TAG);
    }

    @Subscriber(tag = "HotspotBusinessListActivity")
    private void onHotSpotBusinessInfo(ResponseBean.MagicCubeResult mcData) {
        // The refresh indicator is stopped first, whatever the result code.
        ptrListView.onRefreshComplete();
        if (mcData.result_code == 0) {
            // A successful reply with null group_info leaves page unchanged, so the next pull
            // repeats the same request.
            if (mcData.data.group_info != null) {
                page++;
                baseListData.addAll(mcData.data.group_info);
                baseAdapter.notifyDataSetChanged();
            }

        }else if(mcData.result_code == 404){
            // Code 404 is treated as the end of the data; any other non-zero code adds nothing and
            // shows nothing.
            toastNoMoreData();
        }
    }

    // 点击条目进入详情页
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MagicCubeDataEntity.GroupInfoEntity groupData = baseListData.get(position);
        Intent intent = new Intent(HotspotBusinessListActivity.this, BusinessCircleDetailActivity.class);
        // GROUP_ID and GROUP_NAME are the same extra keys MCSearchActivity uses when it opens a
        // group result.
        intent.putExtra("GROUP_ID", groupData.group_id);
        intent.putExtra("GROUP_NAME", groupData.name);
        startActivity(intent);
    }


}
