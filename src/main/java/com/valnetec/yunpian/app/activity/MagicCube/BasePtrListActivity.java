/*
 * Base screen for a pull-to-refresh list. onCreate sets the subclass layout and creates an empty
 * baseListData. It then picks toolbar or swipe-back setup, and calls initView followed by
 * loadData. Subclasses supply the layout, bind ptrListView and baseAdapter in initView, and start
 * fetching in loadData. The page and limit fields hold paging state for them.
 */
package com.valnetec.yunpian.app.activity.MagicCube;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.adapter.CommonAdapter;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshListView;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.util.ArrayList;

/**
 *
 * 带有下拉刷新的listView
 */
public abstract class BasePtrListActivity<T> extends BaseActivity implements AdapterView.OnItemClickListener{

	protected PullToRefreshListView ptrListView;
	protected CommonAdapter       baseAdapter;
    /** 数据集群 */
    protected ArrayList<T> baseListData;

    /** 页码 */
    protected int page = 1;
    protected int limit = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewLayout());
        baseListData = new ArrayList<>();

        // A layout that has a tvTitle view gets the full toolbar; any other layout only gets
        // swipe-back.
        if (findViewById(R.id.tvTitle) != null) {
        	ToolBarUtil.setToolBar(this);
        } else {
        	ToolBarUtil.addSwipeBack(this);
        }
        // initView runs before loadData so that subclasses can bind the views and adapters that
        // the first load fills.
        initView();
        loadData();
    }

    protected abstract int getContentViewLayout();

    protected abstract void initView();

    protected abstract void loadData();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    protected void onNetWordFailed(){

    }

    protected void toastNoMoreData(){
    	CommonUtil.showToast("数据已全部加载", Toast.LENGTH_SHORT);
    }
}
