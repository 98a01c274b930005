/*
 * Puts a ListView in the pull-to-refresh container and tells it when the list sits at its top or
 * bottom edge. setAdapter and setOnItemClickListener pass straight through to that list.
 */
package com.valnetec.yunpian.app.dynamic.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The same attributes reach the inner list, so list settings in XML apply to it.
		ListView lv = new ListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		// An empty list counts as being at both edges, so either pull can start.
		if (lv.getCount() == 0) {
			return true;
		}
		View first = lv.getChildAt(0);
		// The list is at its top when position 0 is shown and its top is not above the top
		// padding; a child not yet laid out counts as ready.
		return lv.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= lv.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		int count = lv.getCount();
		if (count == 0) {
			return true;
		}
		View last = lv.getChildAt(lv.getChildCount() - 1);
		// The mirror test: the last position is shown and its bottom lies within the bottom
		// padding.
		return lv.getLastVisiblePosition() == count - 1
				&& (last == null || last.getBottom() <= lv.getHeight() - lv.getPaddingBottom());
	}
}
