/*
 * Shows a pull-to-refresh list of the users registered for one activity, chosen by the
 * "activity_id" intent extra, and opens a user's card detail when a row is tapped. Loading is
 * asynchronous: loadData fires DynamicRequest.getRegistrationInfo with TAG, and the reply arrives
 * through the EventBus method onGetRegistrationInfo, which has the same tag. That is why the
 * activity registers on the bus in initView and unregisters in onDestroy. Paging is shared through
 * page: pull-down resets it to 1, pull-up reuses it as is, and the subscriber advances it only
 * after appending a non-empty batch.
 */
package com.valnetec.yunpian.app.dynamic;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.MagicCube.BasePtrListActivity;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.adapter.CommonAdapter;
import com.valnetec.yunpian.app.adapter.CommonViewHolder;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshBase;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshListView;
import com.valnetec.yunpian.app.entity.McSearchEntity;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.DynamicRequest;
import com.valnetec.yunpian.app.util.CommonUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ApplyListActivity extends BasePtrListActivity<McSearchEntity.UserInfoEntity> {
    private static final String TAG="ApplyListActivity";
    private int activityId;
    public static final String FORCETAG="force_show_contact";
    private boolean isInitiator;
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
    protected void initView() {
        // Without the extra, activityId is 0 and that value is still sent in every request.
        activityId = getIntent().getIntExtra("activity_id",0);
        // The flag is only passed on to CardDetailActivity in onItemClick, under the same FORCETAG
        // key.
        isInitiator = getIntent().getBooleanExtra(FORCETAG, false);
        //注册订阅者
        EventBus.getDefault().register(this);

        ptrListView = (PullToRefreshListView) findViewById(android.R.id.list);
        // BOTH enables pull-down (reload from the first page) and pull-up (load the next page).
        ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
        ptrListView.setOnItemClickListener(this);

        baseAdapter = new CommonAdapter<McSearchEntity.UserInfoEntity>(this,baseListData,R.layout.listview_item_apply_list) {
            @Override
            public void convert(CommonViewHolder holder, McSearchEntity.UserInfoEntity entity, int position) {

                holder.setText(R.id.tvUserName, entity.name);
                holder.setText(R.id.tvUserJob, entity.position);
                holder.setText(R.id.tvCompanyName, entity.company);
                // The name and a fallback drawable are handed to loadAvatar along with the avatar
                // value.
                CommonUtil.loadAvatar((ImageView)holder.getView(R.id.ivUserPhoto),entity.avatar,entity.name, R.drawable.icon_group_list);

            }
        };

        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Setting page to 1 makes the subscriber clear the old rows before adding the
                // fresh first page.
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page already points past the last loaded batch, because the subscriber
                // increments it after each successful append.
                loadData();
            }
        });
        ptrListView.setAdapter(baseAdapter);
    }

    @Override
    protected void loadData() {
        showLoadingProgress();
        // TAG routes the response to onGetRegistrationInfo below.
        DynamicRequest.getRegistrationInfo(activityId,page,TAG);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        McSearchEntity.UserInfoEntity entity = baseListData.get(position);
        Intent transfer = new Intent(this,CardDetailActivity.class);
        transfer.putExtra("user_id",entity.user_id);
        transfer.putExtra(FORCETAG, isInitiator);
        startActivity(transfer);
    }
    /**
     * Refresh and progress are stopped before the result code is checked, so a failed request
     * still ends the spinner and leaves the list unchanged.
     */
    @Subscriber(tag = TAG)
    private void onGetRegistrationInfo(ResponseBean.RegistrationResult mcData){
        ptrListView.onRefreshComplete();
        hideLoadingProgress();
        if(mcData.result_code == 0){
            // Example: page 1 returning 10 users clears the list, adds 10 rows and moves page to
            // 2. A later empty batch adds nothing and keeps page at 2, so the next pull-up asks
            // for page 2 again.
            if(page == 1){
                baseListData.clear();
            }
            if(mcData.user_info != null && !mcData.user_info.isEmpty()){
                baseListData.addAll(mcData.user_info);
                page++;
            }
            baseAdapter.notifyDataSetChanged();
        }
    }
}
