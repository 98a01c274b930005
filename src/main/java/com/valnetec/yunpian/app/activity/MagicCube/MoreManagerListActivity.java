/*
 * Lists the people of one group who have a level, either fetched from the server or read from a
 * local content provider, depending on the boolean "local" extra. In server mode the activity
 * registers with EventBus, fires a request tagged with TAG and fills the list in the subscriber
 * for that tag. In local mode a CursorLoader queries the provider and onLoadFinished rebuilds the
 * list. Both paths fill the inherited baseListData and notify baseAdapter, and tapping a row opens
 * that user's card detail screen by user_id.
 */
package com.valnetec.yunpian.app.activity.MagicCube;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.adapter.CommonAdapter;
import com.valnetec.yunpian.app.adapter.CommonViewHolder;
import com.valnetec.yunpian.app.annotation.Extra;
import com.valnetec.yunpian.app.contentprovider.GroupPersonnelProvider;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshBase;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshListView;
import com.valnetec.yunpian.app.entity.McGroupDetailEntity;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.MagicCubeRequest;
import com.valnetec.yunpian.app.util.CommonUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MoreManagerListActivity extends BasePtrListActivity<McGroupDetailEntity.UserInfoEntity> implements LoaderManager.LoaderCallbacks<Cursor>{
    private static final String TAG = "MoreManagerListActivity";
    /**
     * Starts empty. It is the group key for the server request and the first selection argument of
     * the local query.
     */
    @Extra(name = "GROUP_ID")
    private String groupId = "";
    /**
     * Chosen once in initView. It decides whether EventBus is registered and unregistered, and
     * which source loadData uses, so the two must stay in step.
     */
    private boolean local = false;

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_hotspot_person_list;
    }

    @Override
    protected void initView() {
        local = getIntent().getBooleanExtra("local", false);
        if (!local) {
            EventBus.getDefault().register(this);
        }
        ptrListView = (PullToRefreshListView) findViewById(android.R.id.list);
        ptrListView.setOnItemClickListener(this);
        // Pull-to-refresh is turned off, so the list loads only through loadData.
        ptrListView.setMode(PullToRefreshBase.Mode.DISABLED);
        baseAdapter = new CommonAdapter<McGroupDetailEntity.UserInfoEntity>(this, baseListData, R.layout.listview_item_hotspot_person) {
            @Override
            public void convert(CommonViewHolder holder, McGroupDetailEntity.UserInfoEntity entity, int position) {
                holder.setText(R.id.tvUserName, entity.name);
                holder.setText(R.id.tvUserJob, entity.position);
                holder.setText(R.id.tvCompanyName, entity.company);
                // When fans is null the text would read "…：null", but the next line hides the view
                // because TextUtils.isEmpty(null) is true. The same holds for supply and demand.
                holder.setText(R.id.tvConnections, MoreManagerListActivity.this.getString(R.string.magic_fans) + "：" + entity.fans);
                holder.setVisible(R.id.tvConnections, !TextUtils.isEmpty(entity.fans));
                holder.setText(R.id.tvSupply, MoreManagerListActivity.this.getString(R.string.my_supply) + "：" + entity.supply);
                holder.setVisible(R.id.tvSupply, !TextUtils.isEmpty(entity.supply));
                holder.setVisible(R.id.tvNeed, !TextUtils.isEmpty(entity.demand));
                holder.setText(R.id.tvNeed, MoreManagerListActivity.this.getString(R.string.my_damend) + "：" + entity.demand);
                CommonUtil.loadAvatar((ImageView) holder.getView(R.id.ivUserPhoto), entity.avatar, entity.name);
            }
        };
        ptrListView.setAdapter(baseAdapter);
    }

    @Override
    protected void onDestroy() {
        if (!local) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void loadData() {
        showLoadingProgress();
        if (!local) {
            // The answer arrives asynchronously in getGroupInfo, matched by the TAG event tag.
            MagicCubeRequest.getGroupDetail(2, groupId, page, TAG);
        }else{
            // Using hashCode() as the loader id lets initLoader reuse an existing loader with that
            // id instead of creating a second one.
            getSupportLoaderManager().initLoader(hashCode(), null, this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count any header views, so they are subtracted to index baseListData. A tap on
        // a header gives a negative index and is ignored.
        int index = position - ((ListView) parent).getHeaderViewsCount();
        if (index < 0) {
            return;
        }
        McGroupDetailEntity.UserInfoEntity entity = baseListData.get(index);
        Intent intent = new Intent(this, CardDetailActivity.class);
        intent.putExtra("user_id", entity.user_id);
        startActivity(intent);
    }

    @Subscriber(tag = TAG)
    private void getGroupInfo(ResponseBean.McGroupDetailResult mcData) {
        // The progress indicator is hidden even on failure. A nonzero result_code, or a null or
        // empty upper_info, leaves the previous list unchanged.
        hideLoadingProgress();
        if (mcData.result_code == 0) {
            if (mcData.data.upper_info != null && !mcData.data.upper_info.isEmpty()) {
                baseListData.clear();
                baseListData.addAll(mcData.data.upper_info);
                baseAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only valid members with a positive level in this group are selected, and the highest
        // level comes first.
        String selectionClause = "group_id = ? AND valid = ? AND level > 0 ";
        String[] mSelectionArgs = {groupId,"1"};
        return new CursorLoader(this, GroupPersonnelProvider.CONTENT_URI, null, selectionClause, mSelectionArgs, "level desc");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        hideLoadingProgress();
        // The list is cleared before the cursor is read, so an empty or null cursor leaves an
        // empty list on screen.
        baseListData.clear();
        if (data != null && data.getCount() > 0) {
            // Resetting to before the first row makes the loop start at row 0, even if the cursor
            // was moved before it was delivered.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                McGroupDetailEntity.UserInfoEntity entity = new McGroupDetailEntity.UserInfoEntity();
                // The uid column is read as text and parsed. A value that is not a decimal integer
                // makes Integer.parseInt throw NumberFormatException.
                entity.user_id = Integer.parseInt(data.getString(data.getColumnIndex("uid")));
                entity.avatar = data.getString(data.getColumnIndex("avatar"));
                entity.name = data.getString(data.getColumnIndex("name"));
                entity.sort_key = data.getString(data.getColumnIndex("sort_key"));
                entity.company = data.getString(data.getColumnIndex("company"));
                entity.position = data.getString(data.getColumnIndex("position"));
                entity.fans = data.getString(data.getColumnIndex("fans"));
                entity.supply = data.getString(data.getColumnIndex("supply"));
                entity.demand = data.getString(data.getColumnIndex("demand"));
                baseListData.add(entity);
            }
        }
        baseAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
