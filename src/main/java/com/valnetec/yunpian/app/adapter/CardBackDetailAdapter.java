/*
 * Fragment pager that serves the caller's list unchanged: pages follow list order, and the count
 * follows the list's size.
 */
package com.valnetec.yunpian.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per card-back item, in the order of the given fragments.
 */
public class CardBackDetailAdapter extends FragmentPagerAdapter {
	/**
	 * Held by reference, not copied; a caller who changes the list must notify the pager so its
	 * page count stays in step.
	 */
	private List<? extends Fragment> mFragments;

	public CardBackDetailAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
