/*
 * Lists the people in a DynamicListBean, showing each one's face image, nickname, company and job
 * title, with an add or added icon chosen by the row's isSelected flag. Rows recycle their views
 * through a view holder stored as the view's tag. Overriding notifyDataSetChanged makes every
 * refresh also call the ItemSelectCallBack, so the caller can react after selection flags change
 * and the list is redrawn.
 */
package com.valnetec.yunpian.app.dynamic.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.iInterface.ItemSelectCallBack;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicListBean;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SelectFriendListViewAdapter extends BaseAdapter {
	private DynamicListBean mDynamicListBean;	
	/**
	 * Optional; when null, refreshes do not notify anyone.
	 */
	private ItemSelectCallBack isCb;
	
	public void setIsCb(ItemSelectCallBack isCb) {
		this.isCb = isCb;
	}

	public SelectFriendListViewAdapter(DynamicListBean dynamicListBean) {
		this.mDynamicListBean = dynamicListBean;
	}

	@Override
	public int getCount() {
		// Assumes the bean and its list are non-null; a null list throws here.
		return mDynamicListBean.list.size();
	}
	
	/**
	 * Swaps the bean without refreshing; calling notifyDataSetChanged afterwards redraws the list
	 * and also fires the callback.
	 */
	public void setData(DynamicListBean dynamicListBean){
		this.mDynamicListBean=dynamicListBean;
	}

	@Override
	public Object getItem(int position) {

		return mDynamicListBean.list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DynamicBean commentObj = mDynamicListBean.list.get(position);

		SelectFriendListViewHolder viewHolder = null;

		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dynamic_selectfriend_listview_item, parent,false);
			viewHolder = new SelectFriendListViewHolder();
			viewHolder.iconImageView = (ImageView)convertView.findViewById(R.id.icon_iv);
			viewHolder.ivAdd = (ImageView)convertView.findViewById(R.id.iv_add);
			viewHolder.nameTv = (TextView)convertView.findViewById(R.id.dynamic_name_tv);
			viewHolder.tvCompanyName=(TextView)convertView.findViewById(R.id.tvCompanyName);
			viewHolder.tvUserJob=(TextView)convertView.findViewById(R.id.tvUserJob);
			viewHolder.selectCb = (CheckBox)convertView.findViewById(R.id.select_cb);
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder = (SelectFriendListViewHolder)convertView.getTag();
		}
		
		// Loads the face asynchronously by URL through the Universal Image Loader singleton into
		// the recycled ImageView.
		ImageLoader.getInstance().displayImage(commentObj.faceurl, viewHolder.iconImageView);
		viewHolder.nameTv.setText(commentObj.nickname);
		viewHolder.tvCompanyName.setText(commentObj.company);		
		viewHolder.tvUserJob.setText(commentObj.position);
		
		// Both branches set an image, so a recycled row never keeps the previous row's icon.
		if (commentObj.isSelected) {
			
			viewHolder.ivAdd.setImageResource(R.drawable.icon_added_to_group);
		} else {
			viewHolder.ivAdd.setImageResource(R.drawable.ic_add_green);
		}
		
		return convertView;
	}
	
	@Override
    public void notifyDataSetChanged() {
	    // The base refresh runs first, so the callback sees the adapter already marked as changed.
	    super.notifyDataSetChanged();
	    if(isCb!=null){
	    	isCb.onItemSelect();
	    	
	    }
    }
	
	static class SelectFriendListViewHolder{
		ImageView iconImageView;
		TextView nameTv;
		TextView tvCompanyName;
		TextView tvUserJob;
		CheckBox selectCb;
		ImageView ivAdd;
	}


}
