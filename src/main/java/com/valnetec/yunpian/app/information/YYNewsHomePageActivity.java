/*
 * Shows the user's subscribed news categories as tabs over a ViewPager, one InfoFragment_HomePage
 * per category. On create it asks YYNewSManager for the subscribed categories under this TAG;
 * onGetChildSuccess sorts them by id and binds a fresh HomePageFragmentAdapter to the pager and
 * tab strip. The subscribe button opens YYNewsChooseFLActivity for a result, and RESULT_OK
 * triggers the same reload. Showing a tab maps its title to a behavior code, stores it in public
 * static counters along with derived content and ad codes, and records it through
 * UserBehaviorCountService.
 */
package com.valnetec.yunpian.app.information;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.dynamic.http.utils.ToastUtil;
import com.valnetec.yunpian.app.entity.NewsCategoryChildEntity;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.valnetec.yunpian.app.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;


/**
 * 新闻首页
 */
@SuppressWarnings("ConstantConditions")
public class YYNewsHomePageActivity extends BaseActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {
    private static final String TAG = "YYNewsHomePageActivity";
    public static final String ZAKER_URL = "http://iphone.myzaker.com/zaker/apps_telecom.php?for=test";

    private ViewPager myPager;
    private PagerSlidingTabStrip indicator;

    private ArrayList<NewsCategoryChildEntity> myCategoryList;
    private HomePageFragmentAdapter myAdapter;

    /**
     * Process-wide codes for the current tab and for content and ad clicks under it; -1 means no
     * tab has been matched since the last reset.
     */
    public static int CUR_TAB_CLICK_COUNT = -1;
    public static int CUR_CONTENT_CLICK_COUNT = -1;
    public static int CUR_AD_CLICK_COUNT = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yynews_homepage);
        ToolBarUtil.setToolBar(this, false, R.drawable.yy_newslist_fenlei, 2);

        initView();
        loadData();

        getSwipeBack().setEnableGesture(false);
    }

    private void initView() {
        EventBus.getDefault().register(this);

        myPager = (ViewPager) findViewById(R.id.yy_news_homepage_pager);
        indicator = (PagerSlidingTabStrip) findViewById(R.id.yy_news_homepage_indicator);
    }

    private void loadData() {
        myCategoryList = new ArrayList<>();
        showLoadingProgress();
        // The reply arrives on the subscribers tagged TAG + "child_success_tag" or TAG +
        // "child_failureTag_tag".
        YYNewSManager.getSubscribeCategory(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting to -1 makes the next screen record its first tab again from getItem.
        YYNewsHomePageActivity.CUR_CONTENT_CLICK_COUNT = -1;
        YYNewsHomePageActivity.CUR_AD_CLICK_COUNT = -1;
        YYNewsHomePageActivity.CUR_TAB_CLICK_COUNT = -1;

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Must match the 1112 checked in onActivityResult.
        int requestCode = 1112;
        UserBehaviorCountService.recordUserBehavior(this, UserBehaviorTypeConstant.NEWS_MAIN_SUB_BTN);

        Intent intent = new Intent(YYNewsHomePageActivity.this, YYNewsChooseFLActivity.class);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The position indexes myCategoryList, the same sorted list given to the adapter, so it
        // matches the selected tab.
        NewsCategoryChildEntity data = myCategoryList.get(position);
        countTabClick(data.title);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful save in the chooser returns RESULT_OK; leaving it unchanged returns
        // RESULT_CANCELED and nothing reloads.
        if (requestCode == 1112 && resultCode == RESULT_OK) {
            showLoadingProgress();
            YYNewSManager.getSubscribeCategory(TAG);
        }
    }

    @Subscriber(tag = TAG + "child_success_tag")
    private void onGetChildSuccess(ArrayList<NewsCategoryChildEntity> resultData) {
        hideLoadingProgress();
        // An empty list keeps the current tabs; the indicator is hidden either way.
        if (!resultData.isEmpty()) {
            myCategoryList = resultData;

            // 按id对list简单排序
            Collections.sort(myCategoryList, new Comparator<NewsCategoryChildEntity>() {
                @Override
                public int compare(NewsCategoryChildEntity lhs, NewsCategoryChildEntity rhs) {
                    // Ascending by id: ids 5, 2, 9 give tabs in the order 2, 5, 9.
                    return lhs.id - rhs.id;
                }
            });

            // 数据获取完成后，
            // 在UI线程中对viewPager和其索引设置其Adapter和监听。
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each successful load builds a new adapter over the new list and binds the
                    // tab strip to the pager again.
                    myAdapter = new HomePageFragmentAdapter(getSupportFragmentManager(), YYNewsHomePageActivity.this,
                            myCategoryList);
                    myPager.setAdapter(myAdapter);
                    indicator.setViewPager(myPager);
                    // The tab strip forwards page changes to onPageSelected, which records the
                    // tab.
                    indicator.setOnPageChangeListener(YYNewsHomePageActivity.this);
                }
            });
        }
    }

    @Subscriber(tag = TAG + "child_failureTag_tag")
    private void onGetChildFailed(Throwable error) {
        ToastUtil.showToast(YYNewsHomePageActivity.this, getString(R.string.yy_toast_get_data_failed));
        hideLoadingProgress();
    }

    class HomePageFragmentAdapter extends FragmentPagerAdapter {
        private String TAG = HomePageFragmentAdapter.class.getName();
        private Context mContext;
        private ArrayList<NewsCategoryChildEntity> mArticlePageList;

        public HomePageFragmentAdapter(FragmentManager fm, Context context,
                                       ArrayList<NewsCategoryChildEntity> articlePageList) {
            super(fm);
            mContext = context;
            mArticlePageList = articlePageList;
        }

        public void setData(ArrayList<NewsCategoryChildEntity> articlePageList) {
            mArticlePageList = articlePageList;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            NewsCategoryChildEntity data = mArticlePageList.get(position);
            // Only records while the tab code is still -1, that is, for the first page created
            // after a reset; FragmentPagerAdapter calls getItem only when no fragment exists yet
            // for an item id.
            if (CUR_TAB_CLICK_COUNT == -1) {
                countTabClick(data.title);
            }

            return InfoFragment_HomePage.getInstance(data);
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter builds each fragment's tag from this id, so fragments are found
            // again by category id rather than by position.
            return mArticlePageList.get(position).id;
        }

        @Override
        public int getCount() {
            return mArticlePageList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mArticlePageList.get(position).title;
        }
    }

    private void countTabClick(String title) {
        // The first title only needs to contain its keyword; every other title must match exactly.
        if (title.contains("汽车")) {
            CUR_TAB_CLICK_COUNT = UserBehaviorTypeConstant.NEWS_MAIN_TAB_CAR;
        } else if (title.equals("商界")) {
            CUR_TAB_CLICK_COUNT = UserBehaviorTypeConstant.NEWS_MAIN_TAB_BUSINESS;
        } else if (title.equals("科技")) {
            CUR_TAB_CLICK_COUNT = UserBehaviorTypeConstant.NEWS_MAIN_TAB_SCIENCE;
        } else if (title.equals("文艺")) {
            CUR_TAB_CLICK_COUNT = UserBehaviorTypeConstant.NEWS_MAIN_TAB_ART;
        } else if (title.equals("电商")) {
            CUR_TAB_CLICK_COUNT = UserBehaviorTypeConstant.NEWS_MAIN_TAB_E_BUSINESS;
        } else if (title.equals("体育")) {
            CUR_TAB_CLICK_COUNT = UserBehaviorTypeConstant.NEWS_MAIN_TAB_SPORTS;
        } else if (title.equals("股票")) {
            CUR_TAB_CLICK_COUNT = UserBehaviorTypeConstant.NEWS_MAIN_TAB_STOCK;
        } else if (title.equals("时尚")) {
            CUR_TAB_CLICK_COUNT = UserBehaviorTypeConstant.NEWS_MAIN_TAB_FASHION;
        } else if (title.equals("健身")) {
            CUR_TAB_CLICK_COUNT = UserBehaviorTypeConstant.NEWS_MAIN_TAB_BODY_BUILDING;
        } else if (title.equals("新闻")) {
            CUR_TAB_CLICK_COUNT = UserBehaviorTypeConstant.NEWS_MAIN_TAB_NEWS;
        } else if (title.equals("互联网")) {
            CUR_TAB_CLICK_COUNT = UserBehaviorTypeConstant.NEWS_MAIN_TAB_INTERNET;
        } else if (title.equals("女性")) {
            CUR_TAB_CLICK_COUNT = UserBehaviorTypeConstant.NEWS_MAIN_TAB_WOMEN;
        } else if (title.equals("创业")) {
            CUR_TAB_CLICK_COUNT = UserBehaviorTypeConstant.NEWS_MAIN_TAB_START_UP;
        } else if (title.equals("读书")) {
            CUR_TAB_CLICK_COUNT = UserBehaviorTypeConstant.NEWS_MAIN_TAB_READING;
        } else if (title.equals("旅游")) {
            CUR_TAB_CLICK_COUNT = UserBehaviorTypeConstant.NEWS_MAIN_TAB_JOURNEY;
        } else if (title.equals("财经")) {
            CUR_TAB_CLICK_COUNT = UserBehaviorTypeConstant.NEWS_MAIN_TAB_FINANCIAL;
        }

        // A title with no match leaves the previous code in place, which is then recorded again;
        // nothing is recorded only while no title has matched since the last reset.
        if (CUR_TAB_CLICK_COUNT != -1) {
            // Content and ad codes sit at fixed offsets from the tab code: a tab code of 5 gives
            // 35 and 65.
            CUR_CONTENT_CLICK_COUNT = CUR_TAB_CLICK_COUNT + 30;
            CUR_AD_CLICK_COUNT = CUR_TAB_CLICK_COUNT + 60;
            UserBehaviorCountService.recordUserBehavior(this, CUR_TAB_CLICK_COUNT);
        }
    }
}
