/*
 * Lists, page by page, the users who viewed the current user's card, using list state from
 * BasePtrListActivity. loadData sends a request tagged "GlanceMeActivity" with a time cursor and
 * page number. The reply comes over EventBus to onGetGlanceInfo, which advances page and lastTime,
 * appends the users and refreshes the adapter. Only pulling up from the end loads more. Tapping a
 * row opens that user's card detail.
 */
package com.valnetec.yunpian.app.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.MagicCube.BasePtrListActivity;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.adapter.CommonAdapter;
import com.valnetec.yunpian.app.adapter.CommonViewHolder;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshBase;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshListView;
import com.valnetec.yunpian.app.entity.GlanceUserInfoEntity;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.MagicCubeRequest;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class GlanceMeActivity extends BasePtrListActivity<GlanceUserInfoEntity> {
    private static final String TAG = "GlanceMeActivity";
    /**
     * Paging cursor: it starts at 0 and is replaced by each reply's non-zero min_last_time.
     */
    private long lastTime=0;//查看我的时间
    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_hotspot_person_list;
    }

    @Override
    protected void loadData() {
        // The tag string must match the @Subscriber tag below, or replies never reach
        // onGetGlanceInfo.
        MagicCubeRequest.get_glance_info(lastTime,page,"GlanceMeActivity");
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initView() {
            EventBus.getDefault().register(this);
            ptrListView = (PullToRefreshListView) findViewById(android.R.id.list);
            // Pull-down refresh is disabled; its callback below is empty as well.
            ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            ptrListView.setOnItemClickListener(this);
            baseAdapter = new CommonAdapter<GlanceUserInfoEntity>(this, baseListData,
                    R.layout.listview_item_hotspot_person) {
                @Override
                public void convert(CommonViewHolder holder, GlanceUserInfoEntity entity, int position) {
                    holder.setText(R.id.tvUserName, entity.name);
                    holder.setText(R.id.tvUserJob, entity.position);
                    holder.setText(R.id.tvCompanyName, entity.company);
                    holder.setViewStateByText(R.id.tvConnections, entity.glance_time);
                    holder.setVisible(R.id.tvSupply, false);
                    holder.setVisible(R.id.tvNeed, false);
                    CommonUtil.loadAvatar((ImageView) holder.getView(R.id.ivUserPhoto), entity.avatar, entity.name);
                    setNewMsgShow((ImageView) holder.getView(R.id.ivNewMsg), entity.unread);
                }
            };
            ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    loadData();
                }
            });
            ptrListView.setAdapter(baseAdapter);

    }

    /**
     * An unread value of 1 hides the marker; every other value shows it.
     */
    private void setNewMsgShow(ImageView view, int unread) {
        LogUtil.i("unread:"+unread);
        if (1 == unread) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes baseListData directly, which holds exactly what the adapter
        // shows.
        GlanceUserInfoEntity entity = baseListData.get(position);
        Intent intent = new Intent(this, CardDetailActivity.class);
        intent.putExtra("user_id", entity.uid);
        startActivity(intent);
    }

    @Subscriber(tag = "GlanceMeActivity")
    private void onGetGlanceInfo(ResponseBean.GlanceListResult mcData){
        // Runs first, whatever the result code, so the pull-up spinner always stops.
        ptrListView.onRefreshComplete();
        LogUtil.d("mcData.result_code = " + mcData.result_code);
        if (mcData.result_code == 0) {
            // A reply for page 3 sets the next request to page 4. A page of 0 leaves the counter
            // unchanged.
            if (mcData.page != 0) {
                page = mcData.page + 1;
            }
            if (mcData.page == 1) {
                LogUtil.d("mcData.page = " + mcData.page);
                // Only the first page's max_last_time is saved on the account.
                YunPianApplication.getApplication().getAccount().setGlanceMeMaxLastTime(mcData.max_last_time);
            }
            // A zero min_last_time keeps the previous cursor.
            if (mcData.min_last_time != 0) {
                LogUtil.d("mcData.min_last_time = " + mcData.min_last_time);
                lastTime = mcData.min_last_time;
            }
            // A null or empty user list appends nothing and skips the adapter refresh.
            if (mcData.user_info != null && !mcData.user_info.isEmpty()) {
                LogUtil.d("mcData.user_info =" + mcData.user_info);
                baseListData.addAll(mcData.user_info);
                baseAdapter.notifyDataSetChanged();
            }
        }

    }


}
