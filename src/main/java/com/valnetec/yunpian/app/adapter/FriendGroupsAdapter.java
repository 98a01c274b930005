/*
 * Adapter over a list that setFriendGroupEntities replaces as a whole and then refreshes; rows
 * reuse recycled views and are filled again on each bind.
 */
package com.valnetec.yunpian.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.entity.FriendGroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom friend groups, one row each with the group name and its member count.
 */
public class FriendGroupsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Starts empty, so getCount is 0 before any data arrives; the setter needs a non-null list,
	 * which it keeps rather than copies.
	 */
	private List<FriendGroupEntity> mEntities = new ArrayList<FriendGroupEntity>();

	public FriendGroupsAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setFriendGroupEntities(List<FriendGroupEntity> entities) {
		mEntities = entities;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return mEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The parent is passed only for layout params and the row is not attached, as adapter
			// rows must be.
			convertView = mInflater.inflate(R.layout.listview_item_friend_group, parent, false);
		}
		FriendGroupEntity entity = mEntities.get(position);
		((TextView) convertView.findViewById(R.id.tvName)).setText(entity.getGroupName());
		((TextView) convertView.findViewById(R.id.tvDescription)).setText(String.valueOf(entity.getMembers()));
		return convertView;
	}
}
