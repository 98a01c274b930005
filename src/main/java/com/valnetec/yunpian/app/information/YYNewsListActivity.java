/*
 * Shows a bottom-anchored list of news items from YYNewSManager's list, ten at first and ten more
 * on each pull-down. loadData asks the manager to load news and at once shows whatever
 * getNewsList(true) already returns; a "YY_NEWS_REFRESH" event reads the list again and resets the
 * visible window. Every resume after the first reloads through the manager. Buttons open the
 * category chooser or the home page, and a non-empty subscribed-category reply starts the
 * manager's service.
 */
package com.valnetec.yunpian.app.information;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.dynamic.http.utils.ToastUtil;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshBase;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshListView;
import com.valnetec.yunpian.app.dynamic.view.RoundAngleImageView;
import com.valnetec.yunpian.app.entity.NewsCategoryChildEntity;
import com.valnetec.yunpian.app.entity.NewsDataEntity;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.share.Constants;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;


/**
 * 新闻列表
 */
public class YYNewsListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "YYNewsListActivity";

    private PullToRefreshListView newsListView;
    private RoundAngleImageView toFlImg;

    /**
     * allDataList is the manager's full list; newsList is the visible window, a prefix of it
     * sorted by create_time, and is the list the adapter shows.
     */
    private ArrayList<NewsDataEntity> allDataList, newsList;
    private YYNewsListAdapter myAdapter;
    private ListView myListView;
    /**
     * Shared image options that show the default image for an empty URI and for a failed load.
     */
    public static final DisplayImageOptions newsOptions = Constants.Options.showImageForEmptyUri(
            R.drawable.ic_com_image_default).showImageOnFail(R.drawable.ic_com_image_default).build();

    /**
     * Skips the reload on the first onResume, since loadData has just asked for one.
     */
    private boolean isFirstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yynews_list);
        ToolBarUtil.setToolBar(this, true, R.string.yy_text_mainpage, 1);

        initView();
        loadData();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        newsListView = (PullToRefreshListView) findViewById(R.id.yy_news_listView);
        myListView = newsListView.getRefreshableView();
        newsListView.setOnRefreshListener(mOnRefreshListener);

        toFlImg = (RoundAngleImageView) findViewById(R.id.yy_news_to_fl);
        toFlImg.setOnClickListener(this);
    }

    private void loadData() {
        showLoadingProgress();
        newsList = new ArrayList<>();
        allDataList = new ArrayList<>();

        // 初始化数据
        YYNewSManager.initNewsData();
        sortData();
        // The indicator is hidden right away only when data is already there; otherwise
        // getRefreshData or a child reply hides it.
        if (newsList != null && !newsList.isEmpty()) {
            hideLoadingProgress();
        }

        // 适配器
        myAdapter = new YYNewsListAdapter(this, newsList);
        newsListView.setAdapter(myAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFirstResume) {
            // 再次加载数据
            YYNewSManager.initNewsData();
        }
        isFirstResume = false;
    }

    private void sortData() {
        // 获取所有数据，默认展示的是10条
        allDataList = YYNewSManager.getNewsList(true);
        newsList.clear();
        if (allDataList.size() > 10) {
            newsList.addAll(allDataList.subList(0, 10));
        } else {
            newsList.addAll(allDataList);
        }

        // 列表从底部开始排列，并始终滚动到底部
        myListView.setStackFromBottom(true);
        myListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        Collections.sort(newsList, new Comparator<NewsDataEntity>() {
            @Override
            public int compare(NewsDataEntity lhs, NewsDataEntity rhs) {
                // Compares create_time as text, which matches numeric order only for values with
                // the same digit count: "999" sorts after "1000".
                return String.valueOf(lhs.create_time).compareTo(String.valueOf(rhs.create_time));
            }
        });
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener =
            new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                    // Pull-down grows the window by up to 10: with 23 items, 10 shown becomes 20,
                    // then 23, after which pulls add nothing.
                    int allLength = allDataList.size();
                    int curLength = newsList.size();
                    if (allLength > curLength) {
                        // 表示总数据还未全部展示
                        int wantSize = curLength + 10;
                        if (wantSize > allLength) {
                            wantSize = allLength;
                        }
                        newsList.addAll(allDataList.subList(curLength, wantSize));
                        // The whole window is sorted again so the older items just added move
                        // above the ones already shown.
                        Collections.sort(newsList, new Comparator<NewsDataEntity>() {
                            @Override
                            public int compare(NewsDataEntity lhs, NewsDataEntity rhs) {
                                return String.valueOf(lhs.create_time).compareTo(String.valueOf(rhs.create_time));
                            }
                        });
                        myAdapter.setData(newsList);
                    }

                    // Called on every pull, even when nothing was added, so the refresh header
                    // always resets.
                    newsListView.onRefreshComplete();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase refreshView) {

                }
            };

    @Subscriber(tag = "YY_NEWS_REFRESH")
    private void getRefreshData(String refreshFlag) {
        sortData();
        myAdapter.setData(newsList);

        hideLoadingProgress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yy_news_to_fl:
                UserBehaviorCountService.recordUserBehavior(this, UserBehaviorTypeConstant.NEWS_CATEGORY_SUB_BTN);

                Intent intent = new Intent(YYNewsListActivity.this, YYNewsChooseFLActivity.class);
                // Opened with startActivity, so the chooser's result is not delivered to this
                // screen.
                startActivity(intent);
                break;
            case R.id.tvRightBtn:
                Intent homeIntent = new Intent(this, YYNewsHomePageActivity.class);
                startActivity(homeIntent);
                break;
            default:
                break;
        }
    }

    /**
     * The tag is this class's TAG plus the suffix used by the subscribed-category replies; only a
     * non-empty list starts the manager's service.
     */
    @Subscriber(tag = "YYNewsListActivitychild_success_tag")
    private void onGetChildSuccess(ArrayList<NewsCategoryChildEntity> resultData) {
        hideLoadingProgress();
        if (!resultData.isEmpty()) {
            YYNewSManager.startService();
        }
    }

    @Subscriber(tag = "YYNewsListActivitychild_failureTag_tag")
    private void onGetChildFailed(Throwable error) {
        ToastUtil.showToast(YYNewsListActivity.this, getString(R.string.yy_toast_get_data_failed));
        hideLoadingProgress();
    }
}
