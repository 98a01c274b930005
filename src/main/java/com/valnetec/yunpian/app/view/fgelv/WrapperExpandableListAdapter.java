/*
 * Holds one adapter and implements each method overridden here by calling the same method on it
 * with the same arguments. As a result, the list sees the wrapped adapter's counts, ids, view
 * types and views unchanged.
 */
package com.valnetec.yunpian.app.view.fgelv;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Hands every call to the wrapped adapter, so FloatingGroupExpandableListView can ask it for the
 * group view it draws above the list.
 */
public class WrapperExpandableListAdapter extends BaseExpandableListAdapter {

	private final BaseExpandableListAdapter mWrapped;

	public WrapperExpandableListAdapter(BaseExpandableListAdapter adapter) {
		mWrapped = adapter;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Observers are registered on the wrapped adapter, so a change it announces reaches the
		// list directly.
		mWrapped.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mWrapped.unregisterDataSetObserver(observer);
	}

	@Override
	public int getGroupCount() {
		// Counts are read from the wrapped adapter on every call and never stored, so they follow
		// its data.
		return mWrapped.getGroupCount();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mWrapped.getChildrenCount(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mWrapped.getGroup(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mWrapped.getChild(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return mWrapped.getGroupId(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return mWrapped.getChildId(groupPosition, childPosition);
	}

	@Override
	public boolean hasStableIds() {
		// Reported just as the wrapped adapter reports it, so the ids above keep whatever
		// stability it promises.
		return mWrapped.hasStableIds();
	}

	@Override
	public int getGroupTypeCount() {
		// View type counts and types are passed through, so the list only hands the wrapped
		// adapter convert views of a type that adapter made.
		return mWrapped.getGroupTypeCount();
	}

	@Override
	public int getGroupType(int groupPosition) {
		return mWrapped.getGroupType(groupPosition);
	}

	@Override
	public int getChildTypeCount() {
		return mWrapped.getChildTypeCount();
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		return mWrapped.getChildType(groupPosition, childPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The same method builds both the list's group rows and the floating copy, so the two look
		// alike.
		return mWrapped.getGroupView(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return mWrapped.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return mWrapped.isChildSelectable(groupPosition, childPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		// Expand and collapse notices are passed on for the wrapped adapter to handle.
		mWrapped.onGroupExpanded(groupPosition);
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		mWrapped.onGroupCollapsed(groupPosition);
	}
}
