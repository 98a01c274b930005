/*
 * Shows a single result type from the search, chosen by the "type" extra (1 for users, 2 for
 * posts, 3 for groups), for the key in the "key" extra. Types 1 and 3 go through
 * MagicCubeRequest.search and get their replies on the EventBus in onSearchInfo. Type 2 calls the
 * provider directly, passing the number of rows already loaded, and never registers on the bus, so
 * onDestroy skips unregistering for it. After each reply, resetListViewMode decides whether more
 * may exist, advancing page and enabling pull-up if so, while pull-down clears the list and
 * restarts from page 1.
 */
package com.valnetec.yunpian.app.activity.MagicCube;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.adapter.MagicCubeSearchAdapter;
import com.valnetec.yunpian.app.dynamic.NewDynamicDetailActivity;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicListBean;
import com.valnetec.yunpian.app.dynamic.http.providers.ProviderFactory;
import com.valnetec.yunpian.app.dynamic.http.web.ErrorEnum;
import com.valnetec.yunpian.app.dynamic.http.web.OnReceiveListener;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshBase;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshListView;
import com.valnetec.yunpian.app.entity.McSearchConvertEntity;
import com.valnetec.yunpian.app.entity.McSearchEntity;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.MagicCubeRequest;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 搜索 "查看更多"单页面
 */
public class MCSingleTypeSearchActivity extends BasePtrListActivity<McSearchConvertEntity> {

    private static final String TAG = "MCSingleTypeSearchActivity";
    private String searchKey;
    private TextView tvTitle;
    /**
     * Read from the intent in initView. It selects the request path, EventBus use, title and
     * paging rule.
     */
    private int curSearchType = 0;
    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_hotspot_person_list;
    }

    @Override
    protected void onDestroy() {
        // 商机（type 2）不走 EventBus
        if (curSearchType != 2) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        // Starting page size; for types 1 and 3 each successful reply replaces it with the
        // server's limit.
        limit = 10;
        curSearchType = getIntent().getIntExtra("type", 0);
        searchKey = getIntent().getStringExtra("key");
        ptrListView = (PullToRefreshListView)findViewById(android.R.id.list);
        // Starts with pull-down only; resetListViewMode switches to BOTH once another page seems
        // available.
        ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        // A fresh list is created before the adapter so that the adapter and this activity share
        // the same instance.
        baseListData = new ArrayList<McSearchConvertEntity>();
        baseAdapter = new MagicCubeSearchAdapter(this, baseListData, curSearchType);
        if (curSearchType != 2) {
            EventBus.getDefault().register(this);
        }
        ((MagicCubeSearchAdapter)baseAdapter).setSearchKey(searchKey);
        ptrListView.setAdapter(baseAdapter);
        setListener();
        setTitle();
    }

    private void setListener() {
        ptrListView.setOnItemClickListener(this);
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets to the first page: rows are cleared and page goes back to 1, so
                // a type 2 request then starts from 0 rows.
                baseListData.clear();
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });
    }

    private void setTitle() {
        int resId = 0;
        // Each of the three types maps to its own results title; resId keeps its initial 0 for any
        // other type.
        switch (curSearchType){
            case 1:
                resId = R.string.search_result_businessman;
                break;
            case 2:
                resId = R.string.search_result_business_opportunity;
                break;
            case 3:
                resId = R.string.search_result_business_circle;
                break;
        }
        tvTitle.setText(resId);
    }



    @Override
    protected void loadData() {
        // The progress shown here is hidden in onSearchInfo and in resetListViewMode.
        showLoadingProgress();
        switch (curSearchType){
            case 1:
                // Type 1 is sent as search kind 1, and type 3 below as search kind 2.
                MagicCubeRequest.search(1, searchKey, page, TAG);
                break;
            case 2:
                // The number of rows already loaded goes out as nextPage; for example, after 10
                // rows the next request passes 10.
                int currentPage = baseListData.size();
                requestDynamicList(currentPage);
                break;
            case 3:
                MagicCubeRequest.search(2, searchKey, page, TAG);
                break;
        }
    }

    @Subscriber(tag = TAG)
    private void onSearchInfo(ResponseBean.MagicCubeSearchResult mcData) {
        // Progress and the refresh indicator stop on every reply, whatever its code.
        hideLoadingProgress();
        ptrListView.onRefreshComplete();
        if (mcData.result_code == 0) {
            // The server's limit drives the modulo test in resetListViewMode, so it is stored
            // before rows are counted.
            limit = mcData.data.limit;
            if (mcData.data.user_info != null) {
                for (McSearchEntity.UserInfoEntity bean: mcData.data.user_info) {
                    McSearchConvertEntity entity = new McSearchConvertEntity();
                    entity.convertByType(bean);
                    baseListData.add(entity);
                }
            }
            if(mcData.data.group_info != null){
                for (McSearchEntity.GroupInfoEntity bean: mcData.data.group_info) {
                    McSearchConvertEntity entity = new McSearchConvertEntity();
                    entity.convertByType(bean);
                    baseListData.add(entity);
                }
            }
            baseAdapter.notifyDataSetChanged();
            // Decides from the new row count whether pull-up should offer another page.
            resetListViewMode();
        }
    }

    protected void requestDynamicList(int nextPage) {
        ProviderFactory.getYunMoFangServiceProvider().requestSearchDynamic(this, nextPage, limit, searchKey, new OnReceiveListener<DynamicListBean>() {
            @Override
            public void onSucceed(DynamicListBean dynamicListBean) {
                ptrListView.onRefreshComplete();
                if(dynamicListBean != null && dynamicListBean.list != null){
                    // 超过三条显示footer
                    boolean needShowFoot = false;
                    if(dynamicListBean.list.size() > 3){
                        needShowFoot = true;
                    }
                    // Every row in this batch gets the same footer flag.
                    for (DynamicBean bean: dynamicListBean.list) {
                        McSearchConvertEntity entity = new McSearchConvertEntity();
                        entity.convertByType(bean);
                        entity.needShowFooter = needShowFoot;
                        baseListData.add(entity);
                    }
                    if(curSearchType == 0) {
                        McSearchConvertEntity.filterDataByType(baseListData);
                    }
                }
                // The adapter is notified even when the result was null, and the list mode is then
                // recomputed from the current row count.
                baseAdapter.notifyDataSetChanged();
                resetListViewMode();
            }
            @Override
            public void onError(ErrorEnum errorEnum) {
                ptrListView.onRefreshComplete();
                // Recomputing the mode on error also hides the loading progress.
                resetListViewMode();
            }
        });
    }

    /**
     * For types 1 and 3, more data is assumed only when the row count is a non-zero multiple of
     * limit: with limit 10, 20 rows enable pull-up and 15 rows do not. For type 2, any non-empty
     * list enables it. When more data is assumed, page is advanced, so it moves forward once per
     * reply that passes the test.
     */
    protected void resetListViewMode() {
        boolean showLoadMore = false;
        hideLoadingProgress();
        if (curSearchType == 2) {
            if (baseListData.size() > 0) {
                showLoadMore = true;
            }
        } else {
            if (baseListData.size() > 0 && baseListData.size() % limit == 0) {
                showLoadMore = true;
            }
        }

        if (showLoadMore) {
            page++;
            ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // ListView positions count header views, so they are subtracted; with one header, tapping
        // position 1 reads index 0.
        McSearchConvertEntity entity = baseListData.get(position - ptrListView.getRefreshableView().getHeaderViewsCount());
        Intent intent = null;
        // Uses the same type-to-screen mapping and extra keys as MCSearchActivity.
        switch (entity.type){
            case 1:
                intent = new Intent(this, CardDetailActivity.class);
                intent.putExtra("user_id", entity.id);
                break;
            case 2:
                intent = new Intent(this, NewDynamicDetailActivity.class);
                intent.putExtra("fedid", entity.id);
                break;
            case 3:
                intent = new Intent(this, BusinessCircleDetailActivity.class);
                intent.putExtra("GROUP_ID", entity.id + "");
                intent.putExtra("GROUP_NAME", entity.name);
                break;
        }
        startActivity(intent);
    }
}
