/*
 * Shows one friend's dynamic feed, for the user id passed in the "uid" extra, in a pull-to-refresh
 * list below a header holding a cover image, a signature line and an avatar. onCreate builds the
 * views in init and then loads the first page. Pulling down reloads from offset 0, and pulling up
 * asks for the next page starting at the adapter's item count. Each request first obtains a
 * session, then fetches grouped records, flattens them with handlerData, and either replaces or
 * appends rows through updateListUI. Each handled outcome ends the refresh indicator.
 */
package com.valnetec.yunpian.app.dynamic;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.controller.CardManager;
import com.valnetec.yunpian.app.dynamic.adapter.DynamicMainAdapters;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicListBean;
import com.valnetec.yunpian.app.dynamic.http.providers.LibraryException;
import com.valnetec.yunpian.app.dynamic.http.providers.ProviderFactory;
import com.valnetec.yunpian.app.dynamic.http.providers.YunMoFangSessionProvider;
import com.valnetec.yunpian.app.dynamic.http.web.ErrorEnum;
import com.valnetec.yunpian.app.dynamic.http.web.OnReceiveListener;
import com.valnetec.yunpian.app.dynamic.http.web.exception.NetworkDisconnectedExecption;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshBase;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshListView;
import com.valnetec.yunpian.app.dynamic.utils.DynamicUtils;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友动态
 */
public class FriendDynamicActivity extends BaseActivity {
    /**
     * Page size sent with every list request.
     */
    private static final int LIMIT = 10;
    private PullToRefreshListView mPullToRefreshListView;
    private DynamicMainAdapters myAdapter;
    private List<DynamicBean> myDataList;
    private ImageView mDynamicHeadAvatarIv;
    private ImageView mDynamicCoverImageIv;
    private TextView mDynamicHeadSignTv;
    /**
     * Friend's user id taken from the "uid" extra, 0 when the extra is absent; used both for the
     * feed request and for the avatar's user card.
     */
    private int mUid;
    private DynamicListBean mDynamicListBean;
    private View mDynamicListViewHead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_frienddymanic);
        mUid = getIntent().getIntExtra("uid", 0);
        // init must run before the first request, because the callbacks use mPullToRefreshListView
        // and myDataList, which are both set there.
        init();
        requestDynamicList(0);
        ToolBarUtil.addSwipeBack(this);
    }

    private void init() {
        setTitle("好友动态");
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.dynamic_pulltorefreshlistview);
        // The header is inflated without a parent and added as a list header, so it scrolls
        // together with the feed rows.
        mDynamicListViewHead = LayoutInflater.from(this).inflate(R.layout.dynamic_friend_listview_head, null);
        mPullToRefreshListView.getRefreshableView().addHeaderView(mDynamicListViewHead);
        // Giving the header a click listener makes it clickable, so a tap on it is consumed by the
        // header view instead of reaching the list's item-click handling.
        mDynamicListViewHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //下拉刷新监听
        mPullToRefreshListView.setOnRefreshListener(mOnRefreshListener2);
        mDynamicCoverImageIv = mDynamicListViewHead.findViewById(R.id.dynamic_cover_image_iv);
        // The cover height follows the screen width in a 750:512 ratio. For example, a 1080 px
        // width gives 1080 * 512 / 750 = 737 after integer division. Multiplying before dividing
        // keeps the precision. When the width is not positive, the inflated layout size is kept.
        Point p = DisplayUtil.getScreenMetrics(this);
        if (p.x > 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, p.x * 512 / 750);
            mDynamicCoverImageIv.setLayoutParams(params);
        }
        mDynamicHeadSignTv = mDynamicListViewHead.findViewById(R.id.dynamic_head_sign_tv);
        mDynamicHeadAvatarIv = mDynamicListViewHead.findViewById(R.id.dynamic_head_avatar_iv);
        mDynamicHeadAvatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the tap as a user behavior, then opens the user card for mUid.
                UserBehaviorCountService.recordUserBehavior(FriendDynamicActivity.this, UserBehaviorTypeConstant.DYN_FRIEND_FRIEND_AVATAR);
                new CardManager(FriendDynamicActivity.this).showUserInfo(FriendDynamicActivity.this, mUid, false);
            }
        });
        // Created at the end of init, but still before any response can arrive.
        myDataList = new ArrayList<>();
    }

    /**
     * 请求数据
     *
     * @param start 是否是刷新 ，是刷新就传 0 ，不是刷新的话，传 数量
     */
    private void requestDynamicList(int start) {
        // The session is fetched synchronously before the list request. Any of the three caught
        // exceptions stops the refresh indicator and returns without requesting, so the list keeps
        // its current rows.
        try {
            YunMoFangSessionProvider yunMoFangSessionProvider = ProviderFactory.getYunMoFangSessionProvider();
            yunMoFangSessionProvider.getSessionId(this);
        } catch (YunMoFangSessionProvider.SessionException e) {
            e.printStackTrace();
            mPullToRefreshListView.onRefreshComplete();
            return;
        } catch (NetworkDisconnectedExecption networkDisconnectedExecption) {
            networkDisconnectedExecption.printStackTrace();
            mPullToRefreshListView.onRefreshComplete();
            return;
        } catch (LibraryException e) {
            e.printStackTrace();
            mPullToRefreshListView.onRefreshComplete();
            return;
        }
        // For paging, the server gets the fedid of the last loaded item. This relies on myDataList
        // being non-empty whenever start is nonzero. An empty list would throw
        // IndexOutOfBoundsException here.
        int lastFedid = 0;
        if (start == 0) {
            lastFedid = 0;
        } else {
            lastFedid = myDataList.get(myDataList.size() - 1).fedid;
        }
        // The callback captures start, so whether a response replaces or appends rows is decided
        // by the offset in use when the request was made, not when it returns.
        ProviderFactory.getYunMoFangServiceProvider().requestDynamicList(this, 1, start, LIMIT, mUid, lastFedid, new OnReceiveListener<DynamicListBean>() {
            @Override
            public void onSucceed(DynamicListBean dynamicListBean) {
                mPullToRefreshListView.onRefreshComplete();
                mDynamicListBean = dynamicListBean;
                if (start == 0) {
                    // Clears the old rows on a refresh. updateListUI clears them again when it
                    // creates the adapter or takes the refresh path.
                    myDataList.clear();
                    updateListUI(true, handlerData(dynamicListBean.list));
                } else {
                    updateListUI(false, handlerData(dynamicListBean.list));
                }
            }

            @Override
            public void onError(ErrorEnum errorEnum) {
                mPullToRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * 将传进来的分组数据展开成一个列表，每组第一条显示时间
     */
    private List<DynamicBean> handlerData(List<DynamicBean> list) {
        List<DynamicBean> handlerList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).childlist != null) {
                for (int j = 0; j < list.get(i).childlist.size(); j++) {
                    if (j == 0) {
                        list.get(i).childlist.get(j).isVisibilityTime = true;
                        list.get(i).childlist.get(j).visibilityTime = list.get(i).time;
                    }
                    handlerList.add(list.get(i).childlist.get(j));
                }
            }
        }
        return handlerList;
    }

    /**
     * 刷新UI
     */
    private void updateListUI(boolean isRefresh, List<DynamicBean> handlerList) {
        // The adapter is created once and is bound to myDataList.
        if (myAdapter == null) {
            myDataList.clear();
            myAdapter = new DynamicMainAdapters(myDataList, DynamicMainAdapters.TYPE_FRIEND, this);
        }
        // On a refresh the rows are replaced and the adapter and click listener are attached
        // again. Pull-up falls back to offset 0 while there is no adapter, so the append path only
        // runs after the adapter has been attached.
        if (isRefresh) {
            myDataList.clear();
            myDataList.addAll(handlerList);
            myAdapter.setData(myDataList);
            mPullToRefreshListView.getRefreshableView().setAdapter(myAdapter);
            mPullToRefreshListView.getRefreshableView().setOnItemClickListener(mOnItemClickListener);
        } else {
            // Only the newly fetched rows are passed on for appending.
            myAdapter.addData(handlerList);
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener =new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            UserBehaviorCountService.recordUserBehavior(FriendDynamicActivity.this, UserBehaviorTypeConstant.DYN_FRIEND_DETAIL);
            // getItemAtPosition goes through the ListView's own adapter, so any header rows are
            // counted in position.
            DynamicUtils.startActivityToDetail(FriendDynamicActivity.this, (DynamicBean) adapterView.getItemAtPosition(position));
        }
    } ;
    private PullToRefreshBase.OnRefreshListener2 mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            //下拉刷新，刷选数据
            requestDynamicList(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            //加载更多
            if (myAdapter == null||myAdapter.getCount()==0) {
                requestDynamicList(0);
            } else {
                requestDynamicList(myAdapter.getCount());
            }
        }
    };
}
