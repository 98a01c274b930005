/*
 * Shows the user's message notifications in a list with pull gestures turned off. init loads the
 * records once. On success the response is kept in mDynamicListBean, given to the adapter, and
 * then a request asks the server to clear the message records. Tapping a row opens the activity
 * detail screen for records of fed_type 8 and the dynamic detail screen for all others, passing
 * the record id as "fedid".
 */
package com.valnetec.yunpian.app.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.dynamic.adapter.DynamicMessageListAdapter;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicListBean;
import com.valnetec.yunpian.app.dynamic.http.bean.ReleaseDynamicStatusBean;
import com.valnetec.yunpian.app.dynamic.http.providers.ProviderFactory;
import com.valnetec.yunpian.app.dynamic.http.utils.ToastUtil;
import com.valnetec.yunpian.app.dynamic.http.web.ErrorEnum;
import com.valnetec.yunpian.app.dynamic.http.web.OnReceiveListener;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshBase;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshListView;
import com.valnetec.yunpian.app.util.ToolBarUtil;

/**
 * <b>消息列表页</b>
 */
public class MessageListActivity extends BaseActivity {
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Latest response. Row clicks index into its list, and it is assigned before the adapter is
     * set, so no row can be tapped before it exists.
     */
    private DynamicListBean mDynamicListBean;
    private DynamicMessageListAdapter mDynamicMessageListAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_messagelist);
        init();
        ToolBarUtil.addSwipeBack(this);
    }

    /**
     * 初始化
     */
    private void init() {
        setTitle("消息通知");
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.message_pulltorefreshlistview);
        // With DISABLED mode there is no pull-to-refresh, so the list is loaded only once, from
        // init.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullToRefreshListView.setOnItemClickListener(mOnItemClickListener);
        requestMessageList();
    }

    private void requestMessageList() {
        ProviderFactory.getYunMoFangServiceProvider().requestMessageRecord(this, new OnReceiveListener<DynamicListBean>() {
            @Override
            public void onSucceed(DynamicListBean dynamicListBean) {
                // Stored before the UI update because the click handler reads it.
                mDynamicListBean =dynamicListBean;
                updateMessageListUI(dynamicListBean);
                // The clear request is sent only after the records have been fetched and shown.
                requestClearMessage();
            }

            @Override
            public void onError(ErrorEnum errorEnum) {
                ToastUtil.showToast(MessageListActivity.this,errorEnum.message);
            }
        });
    }

    /**
     * 刷新消息列表Ui
     */
    private void updateMessageListUI(DynamicListBean dynamicListBean){
        // The adapter is created once and reused. It is given the new data and attached to the
        // list again on every load.
        if (mDynamicMessageListAdapter == null){
            mDynamicMessageListAdapter = new DynamicMessageListAdapter() ;
        }
        mDynamicMessageListAdapter.setData(dynamicListBean);
        mPullToRefreshListView.getRefreshableView().setAdapter(mDynamicMessageListAdapter);
    }
    private AdapterView.OnItemClickListener mOnItemClickListener =new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // position is used directly as an index into the response list. This matches rows one
            // to one only while the list has no header rows ahead of them.
            DynamicBean dynamicBean = mDynamicListBean.list.get(position);
            Intent intent;
            if (dynamicBean.fed_type == 8) {
                intent = new Intent(MessageListActivity.this, ActivityDetailActivity.class);
            } else {
                intent = new Intent(MessageListActivity.this, NewDynamicDetailActivity.class);
            }
            // The record's id is sent under the "fedid" key to whichever detail screen was chosen.
            intent.putExtra("fedid", dynamicBean.id);
            startActivity(intent);
        }
    } ;

    /**
     * 标记已读消息
     */
    @Deprecated
    private void requestMessageReaded(int nid){
        // A reply with flag 1 shows a toast and reloads the list. Other flags show the flag value,
        // and a null reply is ignored.
        ProviderFactory.getYunMoFangServiceProvider().requestMessageReaded(this, nid, new OnReceiveListener<ReleaseDynamicStatusBean>() {
            @Override
            public void onSucceed(ReleaseDynamicStatusBean releaseDynamicStatusBean) {
                if (releaseDynamicStatusBean !=null){
                    if ( releaseDynamicStatusBean.flag == 1){
                        ToastUtil.showToast(MessageListActivity.this,"阅读消息成功");
                        requestMessageList();
                    }else {
                        ToastUtil.showToast(MessageListActivity.this,"阅读消息失败Flag="+releaseDynamicStatusBean.flag);
                    }
                }

            }

            @Override
            public void onError(ErrorEnum errorEnum) {
                ToastUtil.showToast(MessageListActivity.this, errorEnum.message);
            }
        });
    }

    /**
     * 清空消息记录
     */
    @Deprecated
    private void requestClearMessage(){
        ProviderFactory.getYunMoFangServiceProvider().requestClearMessage(this, new OnReceiveListener<ReleaseDynamicStatusBean>() {
            @Override
            public void onSucceed(ReleaseDynamicStatusBean releaseDynamicStatusBean) {
                if (releaseDynamicStatusBean !=null){
                    if ( releaseDynamicStatusBean.flag == 1){
                    }
                }

            }

            @Override
            public void onError(ErrorEnum errorEnum) {
            }
        });
    }
}
