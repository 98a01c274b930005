/*
 * Backs a two-page ViewPager: position 0 shows the card holder fragment and position 1 the
 * recommendation fragment, each obtained from its getInstance factory. Returning POSITION_NONE
 * makes the pager treat every page as changed on notifyDataSetChanged, so pages are destroyed and
 * requested again through getItem.
 */
package com.valnetec.yunpian.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valnetec.yunpian.app.fragment.MyCardHolderFragment;
import com.valnetec.yunpian.app.fragment.RecommendFragment;

/**
 * 组件的容器——ViewPager的适配器
 *
 */
public class CubeCardsAdapter extends FragmentStatePagerAdapter {

	private String TAG = CubeCardsAdapter.class.getName();
	public static final int HOLDE_CARDS_ID = 0;
	public static final int RECOMMAND_CARDS_ID = 1;

	public CubeCardsAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Positions other than the two ids yield null; getCount returning 2 keeps the pager from
		// requesting them.
		Fragment fragment = null;

		switch (position) {

			case HOLDE_CARDS_ID:
				fragment = MyCardHolderFragment.getInstance();
				break;
			case RECOMMAND_CARDS_ID:
				fragment = RecommendFragment.getInstance();
				break;
		}
		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * 固定的两个Tab项目
	 */
	@Override
	public int getCount() {
		return 2;
	}

}
