package com.valnetec.yunpian.app.dynamic.pulltorefresh.library;

import android.view.View;

/**
 * Gives a way into the host list's empty-view handling.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * 本方法会将调用传递给上层{@link AbsListView#setEmptyView(View)} 并且传递参数{@code emptyView}
	 * @param emptyView
	 */
	public void setEmptyView(View emptyView);

	/**
	 * 控制的是{@link android.widget.AdapterView } 是如何展示空布局的
	 * @param emptyView
	 */
	public void setEmptyViewInternal(View emptyView);

}
