/*
 * Shows two swipeable tabs under a PagerSlidingTabStrip: one from MyPublishHdFragment, one from
 * MyJoinHdFragment. initView builds the title list and HdFragmentAdapter, which maps tab positions
 * to fragments and titles. It then binds the strip to the pager and registers this activity as the
 * page-change listener, whose three callbacks are empty. onCreate turns off the swipe-back gesture
 * before building the views.
 */
package com.valnetec.yunpian.app.activity.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.fragment.MyJoinHdFragment;
import com.valnetec.yunpian.app.fragment.MyPublishHdFragment;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.valnetec.yunpian.app.view.PagerSlidingTabStrip;

import java.util.ArrayList;

public class MyHdActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private static final String TAG = MyHdActivity.class.getSimpleName();
    private ViewPager myPager;
    private PagerSlidingTabStrip indicator;
    private HdFragmentAdapter myAdapter;
    private ArrayList<String> myTitleList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_hd);
        ToolBarUtil.setToolBar(this);
        getSwipeBack().setEnableGesture(false);
        initView();
    }

    private void initView() {
        // The list's size sets the tab count and its entries the titles, so its two entries line
        // up with positions 0 and 1 in getItem.
        myTitleList = new ArrayList<>();
        myTitleList.add("我发布的");
        myTitleList.add("我参与的");

        myPager = (ViewPager) findViewById(R.id.hd_pager);
        indicator = (PagerSlidingTabStrip) findViewById(R.id.hd_page_indicator);
        myAdapter = new MyHdActivity.HdFragmentAdapter(getSupportFragmentManager(), this, myTitleList);
        myPager.setAdapter(myAdapter);
        indicator.setViewPager(myPager);
        indicator.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Pager adapter whose count and titles come from the title list, while getItem fixes the
     * fragment for each position.
     */
    class HdFragmentAdapter extends android.support.v4.app.FragmentPagerAdapter {
        private Context mContext;
        private ArrayList<String> mArticlePageList;

        public HdFragmentAdapter(android.support.v4.app.FragmentManager fm, Context context, ArrayList<String> list) {
            super(fm);
            mContext = context;
            mArticlePageList = list;
        }

        /**
         * A new list changes count and titles, but getItem still returns the same two fragments; a
         * longer list would show MyJoinHdFragment at every position above 0.
         */
        public void setData(ArrayList<String> list) {
            mArticlePageList = list;
            this.notifyDataSetChanged();
        }


        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // Position 0 gives the published fragment and any other position the joined fragment,
            // each from its class's getInstance.
            if (position == 0) {
                return MyPublishHdFragment.getInstance();
            } else {

                return MyJoinHdFragment.getInstance();
            }
        }

        @Override
        public int getCount() {
            return mArticlePageList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mArticlePageList.get(position);
        }
    }
}
