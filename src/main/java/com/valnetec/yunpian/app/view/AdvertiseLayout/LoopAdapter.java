/*
 * Base adapter that turns a list into pager pages and can fake an endless loop. When looping is on
 * and the list is non-empty, it reports Integer.MAX_VALUE pages and folds each page position back
 * onto the list by modulo.
 */
package com.valnetec.yunpian.app.view.AdvertiseLayout;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * 简单的封装viewpager的几个方法
 */
public abstract class LoopAdapter<T> extends RecyclingPagerAdapter {
	protected List<T> datas;
	protected Context context;
	protected boolean isNotEmpty;
	protected boolean isInfiniteLoop;
	protected int size;
	protected View.OnClickListener clickListener;

	public LoopAdapter(Context context, List<T> sourceData) {
		this.context = context;
		datas = sourceData;
		size = sourceData.size();
		isInfiniteLoop = false;
		isNotEmpty = !sourceData.isEmpty();
	}

	public void setItemClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	@Override
	public int getCount() {
		return canScroll() ? Integer.MAX_VALUE : datas.size();
	}

	public boolean canScroll() {
		return isInfiniteLoop & isNotEmpty;
	}

	/**
	 * Recomputes size and the non-empty flag before notifying, because getCount and getPosition
	 * both read them.
	 */
	public void setData(List<T> sourceData) {
		this.datas = sourceData;
		this.size = this.datas.size();
		this.isNotEmpty = !datas.isEmpty();
		notifyDataSetChanged();
	}

	protected int getPosition(int position) {
		// Example: with size 4, position 10 gives 10 % 4 = 2; without looping, the position is
		// used as is.
		return canScroll() ? position % size : position;
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	public LoopAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	public int getRealSize() {
		return datas.size();
	}
}
