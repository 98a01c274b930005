/*
 * Supplies four ViewPager pages, mapping positions 0 to 3 to MagicCubeFragment,
 * ConversationFragment, DynamicFragment and MyFragment through their getInstance methods. Pages
 * that leave the pager are removed from the FragmentManager rather than detached, which differs
 * from the FragmentPagerAdapter default. getItemPosition makes every page get recreated on
 * notifyDataSetChanged.
 */
package com.valnetec.yunpian.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.valnetec.yunpian.app.dynamic.DynamicFragment;
import com.valnetec.yunpian.app.fragment.MagicCubeFragment;
import com.valnetec.yunpian.app.fragment.MyFragment;
import com.valnetec.yunpian.app.tim.ui.ConversationFragment;

public class MainAdapter extends FragmentPagerAdapter {

    private FragmentManager manager;

    public MainAdapter(FragmentManager fm) {
        super(fm);
        this.manager = fm;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = null;
        switch (position)
        {
            case 0:
                f = MagicCubeFragment.getInstance();
                break;
            case 1:
                f = ConversationFragment.getInstance();
                break;
            case 2:
                f = DynamicFragment.getInstance();
                break;
            case 3:
                f = MyFragment.getInstance();
                break;
        }
        return f;
    }

    //得到缓存的fragment
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns a fragment already held by the FragmentManager or one made through
        // getItem. The null check falls back to calling getItem directly.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (fragment == null) {
            fragment = getItem(position);
        }
        return fragment;
    }

    /** 销毁预加载以外的Fragment */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Calls getItem again to get the fragment for this position and commits its removal;
        // commit only schedules the transaction, so it runs asynchronously.
        Fragment fragment = getItem(position);
        manager.beginTransaction().remove(fragment).commit();
    }

    //返回POSITION_NONE，刷新时重新创建页面
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that no existing page keeps its place, so
        // notifyDataSetChanged destroys and re-instantiates all four pages.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return 4;
    }
}
