/*
 * Backs a flat list of temporary friend cards that reuses the card row layout, with the checkbox
 * always shown and the operation button hidden. Each checkbox click updates the entity's check
 * flag, records that row as selectIndex (or -1 on uncheck), posts the index on EventBus with the
 * tag "msg_update_button_state", and refreshes. setTempFriendEntities replaces the list and resets
 * selectIndex to -1.
 */
package com.valnetec.yunpian.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.entity.TempFriendEntity;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.List;

import org.simple.eventbus.EventBus;

public class TempFriendAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mInflater;

	private List<TempFriendEntity> mTempFriendEntities;
	
	public TempFriendAdapter(Context context) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	public void setTempFriendEntities(List<TempFriendEntity> tempFriendEntities) {
		mTempFriendEntities = tempFriendEntities;
		notifyDataSetChanged();
		
		selectIndex = -1;
	}

	@Override
	public int getCount() {
		return mTempFriendEntities == null ? 0 : mTempFriendEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return (mTempFriendEntities == null) ? null : mTempFriendEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	static class ViewHolder {
		public CheckBox cbCheck;
		public ImageView ivHeadImg;
		public TextView tvName;
		public TextView tvCompany;
		public TextView tvMobile;
		public Button btnOper;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView != null && convertView.getTag() != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.listview_item_cardlist_child, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.cbCheck = (CheckBox) convertView.findViewById(R.id.cbCheck);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.ivHeadImg = (ImageView) convertView.findViewById(R.id.ivUserPhoto);
			viewHolder.tvCompany = (TextView) convertView.findViewById(R.id.tvCompany);
			viewHolder.tvMobile = (TextView) convertView.findViewById(R.id.tvPhone);
			viewHolder.btnOper = (Button) convertView.findViewById(R.id.btnOper);
			convertView.setTag(viewHolder);
		}
		// The list is read without a null check; the list view calls getView only when getCount,
		// which is 0 for a null list, is above 0.
		final TempFriendEntity entity = mTempFriendEntities.get(position);
		
		viewHolder.cbCheck.setVisibility(View.VISIBLE);
		viewHolder.cbCheck.setChecked(entity.getIsChecked());
		viewHolder.tvName.setText(entity.getName());
		CommonUtil.loadImage(viewHolder.ivHeadImg, entity.getAvatar(), null);
		viewHolder.tvCompany.setText(entity.getCompany());
		viewHolder.tvMobile.setText(entity.getMobile());
		
		viewHolder.btnOper.setVisibility(View.GONE);
		
		final ViewHolder holder = viewHolder;
		viewHolder.cbCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the latest click decides the value: checking row 3 gives 3, then unchecking
				// it gives -1, while other rows keep their own check flags.
				selectIndex = -1;
				entity.setIsChecked(holder.cbCheck.isChecked());
				if (holder.cbCheck.isChecked()) {
					selectIndex = position;
				}
				Integer selIndex = new Integer(selectIndex);
				EventBus.getDefault().post(selIndex, "msg_update_button_state");
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	/**
	 * Position of the row last checked through its box, or -1; it starts at 0 until
	 * setTempFriendEntities sets it.
	 */
	int selectIndex;
}
