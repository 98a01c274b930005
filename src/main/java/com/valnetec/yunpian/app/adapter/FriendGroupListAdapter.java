/*
 * Shows a list of CardListChildEntity contacts with avatar, name, company, job, phone and a
 * connections count, and in manager mode adds a check image to each row. setUserData, setIsManager
 * and setSelectAll each change shared state and then call notifyDataSetChanged. That method is
 * overridden so every refresh also fires the ItemSelectCallBack. Check marks are stored on the
 * entities themselves, and setUserData keeps the caller's list rather than a copy, so the caller
 * sees every check change.
 */
package com.valnetec.yunpian.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.iInterface.ItemSelectCallBack;
import com.valnetec.yunpian.app.entity.CardListChildEntity;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendGroupListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Starts as an empty list so getView and the setters can run before setUserData. setUserData
	 * replaces it with the caller's own list.
	 */
	private List<CardListChildEntity> childEntities = new ArrayList<CardListChildEntity>();
	private Context mContext;
	private boolean isManager;
	private boolean selectAll = false;
	/**
	 * Optional; when it is null, refreshes happen without any callback.
	 */
	private ItemSelectCallBack isCb;
	
	public FriendGroupListAdapter(Context context,ItemSelectCallBack isCb) {
		this.mInflater = LayoutInflater.from(context);
		mContext = context;
		this.isCb = isCb;
	}

	public void setUserData(List<CardListChildEntity> childEntities) {
		this.childEntities = childEntities;
		this.notifyDataSetChanged();
	}
	
    public boolean isManager()
    {
        return isManager;
    }

    /**
     * Leaving manager mode clears every entity's check, so rows start unchecked the next time
     * manager mode is entered. Entering manager mode keeps existing checks.
     */
    public void setIsManager(boolean isManager)
    {
        this.isManager = isManager;
        if (!isManager){
        	for (CardListChildEntity entity : childEntities){
        		entity.setIsChecked(false);
        	}
        }
        notifyDataSetChanged();
    }
    
	/**
	 * Sets every entity's check to the given value, so true checks all rows at once. It then
	 * refreshes so the check images and the callback reflect the change.
	 */
	public void setSelectAll(boolean selectAll){
		this.selectAll = selectAll;
		for (CardListChildEntity entity:childEntities){
			if (selectAll){
				entity.setIsChecked(true);
			}else {
				entity.setIsChecked(false);
			}
		}
		notifyDataSetChanged();
	} 

	@Override
	public int getCount() {
		// A null list passed to setUserData counts as zero rows here.
		return childEntities == null ? 0 : childEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return position >= childEntities.size() ? null : childEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views cached in a ViewHolder tag only when no recycled
		// view is given; otherwise the cached holder is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.listview_item_friend_group_detail_list, parent,
					false);
			holder = new ViewHolder();
			holder.ivUserPhoto = (ImageView) convertView.findViewById(R.id.ivUserPhoto);
			holder.ivSelect = (ImageView) convertView.findViewById(R.id.ivSelect);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
			holder.tvCompanyName = (TextView) convertView.findViewById(R.id.tvCompanyName);
			holder.tvUserJob = (TextView) convertView.findViewById(R.id.tvUserJob);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
			holder.tvConnections = (TextView) convertView.findViewById(R.id.tvConnections);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is rewritten on each call because a recycled row still shows the previous
		// entity's values. Null text fields become empty strings.
		if (position < childEntities.size()) {
			final CardListChildEntity detailEntity = childEntities.get(position);
			String icon = detailEntity.getHeadUrl();
            int width = DisplayUtil.dip2px(mContext,55);
			CommonUtil.loadAvatar(holder.ivUserPhoto,icon,detailEntity.getName());
			String name = detailEntity.getName() == null ? "" : detailEntity.getName(); 
			holder.tvUserName.setText(name);
			
			String company = detailEntity.getCompany() == null ? "" : detailEntity.getCompany(); 
			holder.tvCompanyName.setText(company);
			
			String job = detailEntity.getJob() == null ? "" : detailEntity.getJob(); 
			holder.tvUserJob.setText(job);
			
			String phone = detailEntity.getMobile() == null ? "" : detailEntity.getMobile();
			holder.tvPhone.setText(phone);

			holder.tvConnections.setText("人脉值："+detailEntity.getFan_num());

			
            // The select icon shows only in manager mode. The selected or unselected drawable is
            // chosen from the entity's check flag.
            if (isManager)
            {
                holder.ivSelect.setVisibility(View.VISIBLE);
                if (detailEntity.getIsChecked())
                {
                    holder.ivSelect.setImageResource(R.drawable.icon_group_selected);
                }
                else
                {
                    holder.ivSelect.setImageResource(R.drawable.icon_group_select);
                }
            }
            else
            {
                holder.ivSelect.setVisibility(View.GONE);
            }

		}
		return convertView;
	}

	/**
	 * Runs for every refresh, including those from setUserData, setIsManager and setSelectAll, so
	 * the callback is told after each change.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if(isCb!=null)
			isCb.onItemSelect();
	}

	final class ViewHolder {
		public ImageView ivUserPhoto,ivSelect;
		public TextView tvUserName,tvCompanyName,tvUserJob,tvPhone,tvConnections;
	}

}
