/*
 * Shows a list of groups, either the logged-in account's own groups (with a search header) or
 * another user's groups, chosen by the G_TAG intent extra. loadData first fills the list from the
 * copy cached by GroupManager.getGroupList, and getGroupList (called on every resume and on
 * pull-down) then asks the server with the user id and the last known update time. A usable
 * response replaces the list's contents in place, is written back to the cache and moves
 * curTimeStamp forward. baseListData is the one list shared by the adapter, the network callback
 * and onItemClick.
 */
package com.valnetec.yunpian.app.activity.group;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.MagicCube.BasePtrListActivity;
import com.valnetec.yunpian.app.adapter.CommonAdapter;
import com.valnetec.yunpian.app.adapter.CommonViewHolder;
import com.valnetec.yunpian.app.dynamic.http.utils.ToastUtil;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshBase;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshListView;
import com.valnetec.yunpian.app.entity.GroupListInfoEntity;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.RequestBuilder;
import com.valnetec.yunpian.app.network2.RequestCallBack;
import com.valnetec.yunpian.app.network2.RequestInterface;
import com.valnetec.yunpian.app.share.Constants;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class GroupListActivity extends BasePtrListActivity<GroupListInfoEntity> {

    private static final String TAG = GroupListActivity.class.getSimpleName();
    /**
     * Sent as last_time; stays "0" when neither the cache nor a response supplies an update time.
     */
    private String curTimeStamp = "0";
    /**
     * Only G_TA_TAG selects the other-user mode; any other value gets the own-groups mode.
     */
    private String curTag;
    /**
     * G_TAG is the extra key; G_TA_TAG and G_MINE_TAG are the values it can carry.
     */
    public static final String G_TAG = "G_TAG";
    public static final String G_TA_TAG = "G_TA_TAG";
    public static final String G_MINE_TAG = "G_MINE_TAG";

    private ResponseBean.GroupListResult gResult;
    private TextView group_list_tips;
    private int userId;

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_old_group_list;
    }

    @Override
    protected void initView() {
        group_list_tips = (TextView) findViewById(R.id.group_list_tips);
        ptrListView = (PullToRefreshListView) findViewById(R.id.group_list_listView);
        curTag = getIntent().getStringExtra(G_TAG);
        TextView title = (TextView) findViewById(R.id.tvTitle);
        // Other-user mode: the id must come from the "user_id" extra, and 0 (extra absent) shows a
        // toast and closes the screen.
        if (curTag.equals(G_TA_TAG)) {
            title.setText(getString(R.string.label_group_TA));
            group_list_tips.setText("TA" + getString(R.string.group_none_tips));
            userId = getIntent().getIntExtra("user_id", 0);
            if (userId == 0) {
                ToastUtil.showToast(this, "获取数据失败");
                finish();
            }
        } else {
            // The search header is added only in own-groups mode; as a list header it shifts item
            // positions, which onItemClick corrects for.
            View headerView = LayoutInflater.from(this).inflate(R.layout.header_search_layout, null);
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GroupListActivity.this, GroupSearchActivity.class);
                    startActivity(intent);
                }
            });
            ptrListView.getRefreshableView().addHeaderView(headerView);
            userId = YunPianApplication.getApplication().getAccount().getUserId();
            title.setText(getString(R.string.label_group_mine));
        }
        ptrListView.setOnRefreshListener(mOnRefreshListener);
    }

    @Override
    protected void loadData() {
        showLoadingProgress();
        // Null when no cached row exists for this user or its JSON cannot be parsed.
        gResult = GroupManager.getGroupList(this, userId);
        if (gResult != null) {
            curTimeStamp = gResult.update_time;
            baseListData = gResult.groups;
        }
        // An empty list, never null, is needed so the callback can clear and addAll into it; the
        // tips show until a response says otherwise.
        if (baseListData == null) {
            baseListData = new ArrayList<>();
            group_list_tips.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(curTimeStamp)) {
            curTimeStamp = "0";
        }
        // The adapter holds this same list instance, so the callback's clear/addAll plus
        // notifyDataSetChanged is enough to redraw.
        baseAdapter = new CommonAdapter<GroupListInfoEntity>(this, baseListData, R.layout.listview_item_hotspot_business) {
            @Override
            public void convert(CommonViewHolder holder, GroupListInfoEntity entity, int position) {
                holder.setText(R.id.tvName, entity.name);
                holder.setViewStateByText(R.id.tvDescription, entity.desp);
                holder.setViewStateByText(R.id.tvMemberNum, getString(R.string.member_num) + "：" + entity.member_cnt);
                CommonUtil.loadImage((ImageView) holder.getView(R.id.ivIcon), entity.logo, R.drawable.shangquan_default
                        , Constants.groupOptions);
            }
        };
        ptrListView.setAdapter(baseAdapter);
        ptrListView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display too, so the cached list is followed right away by a network
        // refresh.
        getGroupList();
    }

    private void getGroupList() {
        RequestCallBack<ResponseBean.GroupListResult> cb = new RequestCallBack<ResponseBean.GroupListResult>() {

            @Override
            public void onSuccess(Call<ResponseBean.GroupListResult> call, Response<ResponseBean.GroupListResult> response) {
                ResponseBean.GroupListResult countData = response.body();
                // Only a result_code of 0 with a non-null groups list changes anything; otherwise
                // the list, tips and timestamp stay as they were.
                if (countData != null && countData.result_code == 0 && countData.groups != null) {
                    baseListData.clear();
                    baseListData.addAll(countData.groups);
                    // The whole response is cached, so the next loadData restores both the groups
                    // and update_time.
                    GroupManager.saveGroupListJson(countData, GroupListActivity.this, userId);
                    if (baseListData.isEmpty()) {
                        group_list_tips.setVisibility(View.VISIBLE);
                    } else {
                        group_list_tips.setVisibility(View.GONE);
                    }
                    baseAdapter.notifyDataSetChanged();
                    // An empty update_time keeps the previous timestamp instead of resetting it.
                    if(!TextUtils.isEmpty(countData.update_time)){
                        curTimeStamp = countData.update_time;
                    }
                }
                // Reached for every successful HTTP call, even a rejected result, so the pull
                // indicator and progress never stay up.
                ptrListView.onRefreshComplete();
                hideLoadingProgress();
            }

            @Override
            public void onFail(Call<ResponseBean.GroupListResult> call, Throwable t) {
                hideLoadingProgress();
                ptrListView.onRefreshComplete();
            }
        };
        RequestInterface.GroupInterface groupRequest = RequestBuilder.getInstance().build(RequestInterface.GroupInterface.class);
        HashMap<String, Object> paraMap = new HashMap<String, Object>();
        paraMap.put("user_id", userId);
        paraMap.put("last_time", curTimeStamp);
        Call<ResponseBean.GroupListResult> call = groupRequest.getGroupList(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }


    /**
     * Only pull-down reloads; pull-up does nothing.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            getGroupList();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts list position to data index by removing header rows; with the one search
        // header, tapping the first group gives position 1 and index 0.
        GroupListInfoEntity groupData = baseListData.get(position - ptrListView.getRefreshableView().getHeaderViewsCount());
        Intent intent = new Intent(this, GroupPersonnelListActivity.class);
        intent.putExtra("GROUP_ID", groupData.id);
        intent.putExtra("GROUP_NAME", groupData.name);
        startActivity(intent);
    }
}
