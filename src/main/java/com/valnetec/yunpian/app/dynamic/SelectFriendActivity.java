/*
 * Lets the user pick friends from a list and returns the choice to the caller. The friends list is
 * fetched once. Uids passed in the "uids" extra are marked selected, and the title-bar button
 * counts the selected rows. Tapping a row flips its isSelected flag. The confirm button collects
 * every selected row into index-aligned "urls" and "uids" lists and finishes with RESULT_OK.
 */
package com.valnetec.yunpian.app.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.iInterface.ItemSelectCallBack;
import com.valnetec.yunpian.app.dynamic.adapter.SelectFriendListViewAdapter;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicListBean;
import com.valnetec.yunpian.app.dynamic.http.providers.ProviderFactory;
import com.valnetec.yunpian.app.dynamic.http.utils.ToastUtil;
import com.valnetec.yunpian.app.dynamic.http.web.ErrorEnum;
import com.valnetec.yunpian.app.dynamic.http.web.OnReceiveListener;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshBase;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshListView;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.util.ArrayList;

/**
 * 选择商友界面
 */
public class SelectFriendActivity extends BaseActivity implements ItemSelectCallBack {

    /**
     * 商友列表
     */
    private DynamicListBean mDynamicListBean;
    private SelectFriendListViewAdapter mSelectFriendListViewAdapter;
    /**
     * Uids chosen earlier, read from the "uids" extra; this is null when the caller sent none, and
     * preselection is then skipped.
     */
    private ArrayList<Integer> mUids;
    private TextView rightBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_selectfriend);
        mUids = getIntent().getIntegerArrayListExtra("uids");

        init();
        ToolBarUtil.addSwipeBack(this);
    }

    private PullToRefreshListView mPullToRefreshListView;

    /**
     * 初始化
     */
    private void init() {
        setTitle("选择商友");
        rightBtn = (TextView) findViewById(R.id.tvRightBtn);
        rightBtn.setTextColor(getResources().getColor(R.color.app_font_green));
        showRightTextView("选择").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Does nothing until a non-empty list has loaded. An empty selection still returns
                // RESULT_OK with two empty lists.
                if (mDynamicListBean != null && mDynamicListBean.list.size() > 0) {
                    ArrayList<String> urls = new ArrayList<String>();
                    ArrayList<Integer> uids = new ArrayList<Integer>();
                    for (int i = 0; i < mDynamicListBean.list.size(); i++) {
                        if (mDynamicListBean.list.get(i).isSelected) {
                            // A blank avatar URL is stored as "" rather than skipped, so urls and
                            // uids keep the same length and index i in both refers to one friend.
                            urls.add(TextUtils.isEmpty(mDynamicListBean.list.get(i).faceurl) ? "" : mDynamicListBean.list.get(i).faceurl);
                            uids.add(mDynamicListBean.list.get(i).uid);
                        }
                    }
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("urls", urls);
                    intent.putIntegerArrayListExtra("uids", uids);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.dynamic_pulltorefreshlistview);
        // Pulling is disabled because the list is loaded in full once, with no paging or refresh.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DynamicBean dynamicBean = mDynamicListBean.list.get(position);
                // Only flips the flag and redraws; the state is kept in the bean, so the confirm
                // button later reads it from mDynamicListBean.
                dynamicBean.isSelected = !dynamicBean.isSelected;
                mSelectFriendListViewAdapter.notifyDataSetChanged();
            }
        });

        requestFriends();
    }

    /**
     * 获取商友列表
     */
    private void requestFriends() {
        ProviderFactory.getYunMoFangServiceProvider().requestFriends(this, new OnReceiveListener<DynamicListBean>() {
            @Override
            public void onSucceed(DynamicListBean dynamicListBean) {
                // A null or empty reply leaves mDynamicListBean null and sets no adapter, so the
                // confirm button stays inert.
                if (dynamicListBean != null && dynamicListBean.list.size() > 0) {
                    mDynamicListBean = dynamicListBean;
                    if (mUids != null) {
                        // Marks each friend whose uid appears in mUids. A uid listed twice just
                        // marks the same row again, and uids not in the list are ignored.
                        for (int i = 0; i < dynamicListBean.list.size(); i++) {
                            for (int j = 0; j < mUids.size(); j++) {
                                int uid = mUids.get(j);
                                if (dynamicListBean.list.get(i).uid == uid) {
                                    dynamicListBean.list.get(i).isSelected = true;
                                }
                            }
                        }
                        // Called after preselection so the button shows the count, such as "选择 2",
                        // before the user taps anything.
                        onItemSelect();
                    }

                    mSelectFriendListViewAdapter = new SelectFriendListViewAdapter(dynamicListBean);
                    // Registers this activity as the adapter's ItemSelectCallBack, so the adapter
                    // can request a recount.
                    mSelectFriendListViewAdapter.setIsCb(SelectFriendActivity.this);
                    mPullToRefreshListView.getRefreshableView().setAdapter(mSelectFriendListViewAdapter);
                }
            }

            @Override
            public void onError(ErrorEnum errorEnum) {
                ToastUtil.showToast(SelectFriendActivity.this, errorEnum.message);
            }
        });
    }

    @Override
    public void onItemSelect() {
        int selectedCount = 0;
        for (int i = 0; i < mDynamicListBean.list.size(); i++) {
            if (mDynamicListBean.list.get(i).isSelected) {
                selectedCount++;
            }
        }
        rightBtn.setText(selectedCount == 0 ? "选择" : "选择 " + selectedCount);
    }
}
