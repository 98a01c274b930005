/*
 * Supplies one ArticleCategoryFragment per AritlcePage to the category pager, with the page count
 * taken from the list the activity passes in.
 */
package com.valnetec.yunpian.app.information;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import java.util.ArrayList;

@Deprecated
public class ArticleCategoryAdapter extends FragmentStatePagerAdapter {
    private String TAG = ArticleCategoryAdapter.class.getName();
    private ArrayList<ArticleCategoryActivity.AritlcePage> mArticlePageList;
    private JazzyViewPager mJazzyViewPager;
    private Context mContext;

    /**
     * Keeps the caller's list itself, not a copy, so getCount and getItem follow that list's
     * current contents.
     */
    public ArticleCategoryAdapter(FragmentManager fm, Context context, JazzyViewPager jazzyViewPager, ArrayList<ArticleCategoryActivity.AritlcePage> articlePageList) {
        super(fm);
        mJazzyViewPager = jazzyViewPager;
        mContext = context;
        mArticlePageList = articlePageList;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built each time the pager asks; FragmentStatePagerAdapter destroys
        // off-screen fragments and keeps only their saved state.
        ArticleCategoryFragment articleCategoryFragment = new ArticleCategoryFragment();
        articleCategoryFragment.setArtilcePage(mArticlePageList.get(position));
        return articleCategoryFragment;
    }

    @Override
    public int getCount() {
        return mArticlePageList.size();
    }
}
