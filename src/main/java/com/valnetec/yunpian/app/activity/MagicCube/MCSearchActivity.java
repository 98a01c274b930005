/*
 * Runs a combined search over posts, users and groups for the key entered in the base search
 * screen. loadDataByKey clears the shared list and starts two independent requests:
 * requestDynamicList asks ProviderFactory's service provider for posts, and
 * MagicCubeRequest.search asks for users and groups, whose reply arrives in onSearchInfo by tag.
 * Each callback converts its results into McSearchConvertEntity rows, appends them to baseListData
 * and hands the list to the adapter again, so the row order depends on which reply comes back
 * first. When curSearchType is 0, each callback also runs filterDataByType over the whole list and
 * calls resetHint.
 */
package com.valnetec.yunpian.app.activity.MagicCube;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.adapter.MagicCubeSearchAdapter;
import com.valnetec.yunpian.app.dynamic.NewDynamicDetailActivity;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicListBean;
import com.valnetec.yunpian.app.dynamic.http.providers.ProviderFactory;
import com.valnetec.yunpian.app.dynamic.http.web.ErrorEnum;
import com.valnetec.yunpian.app.dynamic.http.web.OnReceiveListener;
import com.valnetec.yunpian.app.entity.McSearchConvertEntity;
import com.valnetec.yunpian.app.entity.McSearchEntity;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.MagicCubeRequest;

import org.simple.eventbus.Subscriber;

/*
* 新版搜索
*/
public class MCSearchActivity extends BaseSearchActivity<McSearchConvertEntity> {

    private static final String TAG = "MCSearchActivity";
    /**
     * Holds the type selector, which is visible before the first search and hidden once a key is
     * searched.
     */
    private LinearLayout typeLayout;

    @Override
    protected void initExtraLayout() {
        // Inflated with no parent and then attached to search_extra_layout, which comes from the
        // base search screen.
        View child = LayoutInflater.from(this).inflate(R.layout.layout_mc_search_type, null);
        search_extra_layout.addView(child);
    }

    @Override
    protected void initView() {
        super.initView();
        // Page size sent with every post search from requestDynamicList.
        limit = 5;
        typeLayout = (LinearLayout)findViewById(R.id.search_type_layout);
        typeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Rows come from the adapter's own data, so the position is resolved through getItem.
        McSearchConvertEntity entity = (McSearchConvertEntity)baseAdapter.getItem(position);
        Intent intent = null;
        // Type 1 opens a user card, type 2 opens a post detail under the "fedid" extra, and type 3
        // opens a group detail.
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
                // The id is sent as a String, so an id of 42 becomes "42".
                intent.putExtra("GROUP_ID", entity.id + "");
                intent.putExtra("GROUP_NAME", entity.name);
                break;
        }
        startActivity(intent);
    }

    @Override
    protected void loadDataByKey() {
        ((MagicCubeSearchAdapter)baseAdapter).setSearchKey(searchKey);
        // On the first search the type selector is swapped out for the result list; on later
        // searches both checks are skipped.
        if (typeLayout.getVisibility() != View.GONE) {
            typeLayout.setVisibility(View.GONE);
        }
        if (ptrListView.getVisibility() != View.VISIBLE) {
            ptrListView.setVisibility(View.VISIBLE);
        }
        // Rows for an earlier key are dropped first, because both requests below only append.
        baseListData.clear();
        // Posts are always requested from 0 here, while the user and group search sends the
        // current page field.
        requestDynamicList(0);
        MagicCubeRequest.search(0, searchKey, page, TAG);
    }

    @Override
    protected void initAdapter() {
        baseAdapter = new MagicCubeSearchAdapter(this, baseListData, curSearchType);
    }

    protected void requestDynamicList(int nextPage) {
        ProviderFactory.getYunMoFangServiceProvider().requestSearchDynamic(this, nextPage, limit, searchKey, new OnReceiveListener<DynamicListBean>() {
            @Override
            public void onSucceed(DynamicListBean dynamicListBean) {
                // The indicator stops before any rows are processed, so it also stops when the
                // list is null.
                ptrListView.onRefreshComplete();
                if(dynamicListBean != null && dynamicListBean.list != null){
                    boolean needShowFoot = false;
                    // The footer flag is set on every post row when more than three posts come
                    // back; for example, 5 posts mark all five true and 3 posts mark all three
                    // false.
                    if(dynamicListBean.list.size() > 3){
                        needShowFoot = true;
                    }
                    for (DynamicBean bean: dynamicListBean.list) {
                        McSearchConvertEntity entity = new McSearchConvertEntity();
                        entity.convertByType(bean);
                        entity.needShowFooter = needShowFoot;
                        baseListData.add(entity);
                    }
                    // Filtering and resetHint run only when curSearchType is 0, and they run over
                    // every row, including any already added by onSearchInfo.
                    if(curSearchType == 0) {
                        McSearchConvertEntity.filterDataByType(baseListData);
                        resetHint();
                    }
                }
                ((MagicCubeSearchAdapter)baseAdapter).setData(baseListData);
                // Setting the adapter again after setData rebinds the list to the updated rows.
                ptrListView.setAdapter(baseAdapter);
            }
            @Override
            public void onError(ErrorEnum errorEnum) {
                // On error only the indicator stops; the rows cleared in loadDataByKey stay
                // cleared.
                ptrListView.onRefreshComplete();
            }
        });
    }

    @Subscriber(tag = "MCSearchActivity")
    private void onSearchInfo(ResponseBean.MagicCubeSearchResult mcData) {
        // Only result_code 0 adds rows; any other code leaves the list and adapter untouched.
        if (mcData.result_code == 0) {
            if (mcData.data.user_info != null) {
               for (McSearchEntity.UserInfoEntity bean: mcData.data.user_info) {
                   McSearchConvertEntity entity = new McSearchConvertEntity();
                   entity.convertByType(bean);
                   // Each user row's footer flag comes from user_more being 1, and each group
                   // row's flag below comes from group_more.
                   entity.needShowFooter = mcData.data.user_more == 1;
                   baseListData.add(entity);
               }
            }
            if(mcData.data.group_info != null){
                for (McSearchEntity.GroupInfoEntity bean: mcData.data.group_info) {
                    McSearchConvertEntity entity = new McSearchConvertEntity();
                    entity.convertByType(bean);
                    entity.needShowFooter = mcData.data.group_more == 1;
                    baseListData.add(entity);
                }
            }
            if(curSearchType == 0) {
                McSearchConvertEntity.filterDataByType(baseListData);
                resetHint();
            }
            ((MagicCubeSearchAdapter)baseAdapter).setData(baseListData);
            ptrListView.setAdapter(baseAdapter);
        }
    }
}
