package com.valnetec.yunpian.app.view.TagFlowLayout;

import android.view.View;

/** The tags of a TagFlowLayout: one view per item. */
public abstract class TagAdapter<T> {

	private final T[] mDatas;

	public TagAdapter(T[] datas) {
		mDatas = datas;
	}

	public int getCount() {
		return mDatas.length;
	}

	public T getItem(int position) {
		return mDatas[position];
	}

	public abstract View getView(FlowLayout parent, int position, T t);
}
