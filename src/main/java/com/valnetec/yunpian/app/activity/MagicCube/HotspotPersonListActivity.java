/*
 * Shows a paged list of people, each with name, job, company, fan count and avatar, and loads the
 * next page when the user pulls up. initView registers this activity on the EventBus and sets up
 * the adapter and pull listener. loadData sends a MagicCubeRequest tagged with TAG, and the reply
 * arrives in onHotSpotUserInfo, whose subscriber tag is the same string; that handler advances
 * page and appends user_info rows. Tapping a row opens CardDetailActivity for that user, and
 * onDestroy removes the bus registration.
 */
package com.valnetec.yunpian.app.activity.MagicCube;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.adapter.CommonAdapter;
import com.valnetec.yunpian.app.adapter.CommonViewHolder;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshBase;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshListView;
import com.valnetec.yunpian.app.entity.MagicCubeDataEntity;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.MagicCubeRequest;
import com.valnetec.yunpian.app.util.CommonUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 热点人脉圈
 */
public class HotspotPersonListActivity extends BasePtrListActivity<MagicCubeDataEntity.UserInfoEntity>{


    private static final String TAG = "HotspotPersonListActivity";

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_hotspot_person_list;
    }

    @Override
    protected void initView() {
        // Pairs with the unregister in onDestroy; while unregistered, replies for this tag are not
        // delivered here.
        EventBus.getDefault().register(this);
        ptrListView = (PullToRefreshListView)findViewById(android.R.id.list);
        ptrListView.setOnItemClickListener(this);
        baseAdapter  = new CommonAdapter<MagicCubeDataEntity.UserInfoEntity>(this, baseListData,
                R.layout.listview_item_hotspot_person) {
            @Override
            public void convert(CommonViewHolder holder, MagicCubeDataEntity.UserInfoEntity entity, int position) {
                holder.setText(R.id.tvUserName, entity.name);
                holder.setText(R.id.tvUserJob, entity.position);
                holder.setText(R.id.tvCompanyName, entity.company);
                // Shows the localized fans label, a full-width colon and the number, for example
                // "<magic_fans>：8".
                holder.setText(R.id.tvConnections, getString(R.string.magic_fans) + "："+ entity.fan_num);
                CommonUtil.loadAvatar((ImageView)holder.getView(R.id.ivUserPhoto),
                        entity.avatar, entity.name);
            }
        };
        ptrListView.setAdapter(baseAdapter);

        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Pull-down is a no-op, so existing rows are never cleared here; only pull-up requests
            // another page.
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
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops delivery of late replies to this destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void loadData() {
        // The current page is sent as is; it only moves forward when a successful reply with
        // user_info arrives.
        MagicCubeRequest.getCubeInfo(2, 0, 100, 0, page, TAG);
    }

    @Subscriber(tag = "HotspotPersonListActivity")
    private void onHotSpotUserInfo(ResponseBean.MagicCubeResult mcData) {
        // The refresh indicator stops on every reply, successful or not.
        ptrListView.onRefreshComplete();
        if (mcData.result_code == 0) {
            // A successful reply with null user_info keeps page unchanged, so the next pull asks
            // for the same page.
            if (mcData.data.user_info != null) {
                page++;
                baseListData.addAll(mcData.data.user_info);
                baseAdapter.notifyDataSetChanged();
            }
        }else if(mcData.result_code == 404){
            // 404 means no more data; other non-zero codes are ignored without feedback.
            toastNoMoreData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e(TAG, "parent=" + view);
        MagicCubeDataEntity.UserInfoEntity entity = baseListData.get(position);
        Log.e(TAG, "entity.name="+ entity.name);
        Intent intent = new Intent(HotspotPersonListActivity.this, CardDetailActivity.class);
        // user_id is the same extra key MCSearchActivity uses when it opens a type 1 result.
        intent.putExtra("user_id", entity.uid);
        startActivity(intent);
    }
}
