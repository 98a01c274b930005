/*
 * Lists point records in a pull-to-refresh list, loading them page by page from MyMoneyRequest.
 * onCreate sends the first request and each pull sends another. Replies arrive on EventBus in
 * onGetPointsRecordFinish, which stops the refresh indicator, appends the records and moves the
 * paging cursor.
 */
package com.valnetec.yunpian.app.activity.mine;

import android.os.Bundle;
import android.widget.ListView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.adapter.MyMonkeyAdapter;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshBase;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshListView;
import com.valnetec.yunpian.app.network2.MyMoneyRequest;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MyModoActivity extends BaseActivity {
    private PullToRefreshListView lvMyModo;
    private MyMonkeyAdapter mAdapter;
    /**
     * Paging cursor sent with every request. It starts at Integer.MAX_VALUE, then holds the id of
     * the last record received; a page ending with id 120 makes the next pull send 120.
     */
    private int pointRecordsId = Integer.MAX_VALUE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_modo);
        ToolBarUtil.setToolBar(this);
        lvMyModo = (PullToRefreshListView) findViewById(R.id.lvMyModo);
        mAdapter = new MyMonkeyAdapter(this, true);
        lvMyModo.setAdapter(mAdapter);
        // Final so the refresh listener below can capture it; the user is fixed for the life of
        // the screen.
        final int userId = YunPianApplication.getApplication().getAccount().getUserId();
        MyMoneyRequest.getPointsRecord(userId, pointRecordsId);
        EventBus.getDefault().register(this);

        lvMyModo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                MyMoneyRequest.getPointsRecord(userId, pointRecordsId);
            }
        });
    }

    @Subscriber
    private void onGetPointsRecordFinish(MyMoneyRequest.GetPointsRecordEvent event) {
        // Called on every reply, including failures and empty pages, so the pull indicator never
        // stays spinning.
        lvMyModo.onRefreshComplete();
        // Only a successful (resultCode 0), non-empty page appends rows and moves the cursor.
        // Otherwise the cursor stays put and the next pull repeats the same request.
        if (event.resultCode == 0 && event.myPointsRecord != null && !event.myPointsRecord.isEmpty()) {
            pointRecordsId = event.myPointsRecord.get(event.myPointsRecord.size() - 1).getId();
            mAdapter.addMyMoneyEntities(event.myPointsRecord);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
