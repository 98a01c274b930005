/*
 * Lists GroupUserInfoEntity users grouped by the first character of sort_key, showing a letter
 * header above the first row of each group. It also lets a section index jump to the first user
 * with a given initial. That first character drives both the header decision in getViewType and
 * the lookup in getPositionForSection. The list passed to setUserData must therefore already be
 * ordered by sort_key for each letter's header to appear only once.
 */
package com.valnetec.yunpian.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.entity.GroupUserInfoEntity;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.List;

public class GroupUserInfoListdapter extends BaseAdapter implements SectionIndexer {
	private LayoutInflater mInflater;
	private List<GroupUserInfoEntity> myUserInfoList;
	private final static int VIEW_HEADER = 1;
	private final static int VIEW_ITEM = 2;
	private Context mContext;

	public GroupUserInfoListdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	public void setUserData(List<GroupUserInfoEntity> myUserInfoList) {
        this.myUserInfoList = myUserInfoList;
        notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return myUserInfoList == null ? 0 : myUserInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return position >= myUserInfoList.size() ? null : myUserInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.listview_item_choose_my_friend, parent, false);
			holder = new ViewHolder();
			
			holder.ivUserPhoto = (ImageView) convertView.findViewById(R.id.ivUserPhoto);
			holder.tvHeadName = (TextView) convertView.findViewById(R.id.tvHeadName);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
			holder.tvCompanyName = (TextView) convertView.findViewById(R.id.tvCompanyName);
			holder.tvUserJob = (TextView) convertView.findViewById(R.id.tvUserJob);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position < myUserInfoList.size()) {
			final GroupUserInfoEntity userinfo = myUserInfoList.get(position);
			String icon = userinfo.avatar;  
			CommonUtil.loadAvatar(holder.ivUserPhoto,icon,userinfo.name);
			
			String name = userinfo.name == null ? "" : userinfo.name; 
			holder.tvUserName.setText(name);

			String company = userinfo.company == null ? "" : userinfo.company; 
			holder.tvCompanyName.setText(company);
			
			String job = userinfo.position == null ? "" : userinfo.position ; 
			holder.tvUserJob.setText(job);
			
			// The header text is the first character of sort_key, or "*" when sort_key has one
			// character or fewer; sort_key must not be null.
			String header = "*";
			int type = getViewType(userinfo,position);
			if(userinfo.sort_key.length()>1){
				header = userinfo.sort_key.substring(0, 1);
			}
			if(type == VIEW_HEADER){
				holder.tvHeadName.setText(header);
				holder.tvHeadName.setVisibility(View.VISIBLE);
			}else{
				holder.tvHeadName.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	/**
	 * Returns VIEW_HEADER when this row's initial differs from the previous row's, else VIEW_ITEM.
	 * Keys of one character or fewer give an empty initial, and row 0 is compared against an empty
	 * string. Example: keys "ann", "bob", "bea" give header, header, item, while a lone key "b" at
	 * row 0 gives item and shows no header.
	 */
	private int getViewType(GroupUserInfoEntity userinfo,int position){
		String value = userinfo.sort_key;
		String previousValue = "";
		String header = "";
		if(value.length()>1){
			header = value.substring(0, 1);
		}
		if (position != 0){
			String previousKey = myUserInfoList.get(position - 1).sort_key;
			if(previousKey.length()>1){
				previousValue = previousKey.substring(0, 1);
			}
		}
    	int cmp = header.compareTo(previousValue);
    	int reView = VIEW_ITEM ;
    	if(cmp != 0){
    		reView = VIEW_HEADER;
    	}
    	return reView;
	}

	final class ViewHolder {
		public ImageView ivUserPhoto;
		public TextView tvHeadName,tvUserName,tvCompanyName,tvUserJob;
	}

	@Override
	public Object[] getSections() {
		return new Object[0];
	}

	//根据首字母获取item位置
	@Override
	public int getPositionForSection(int sectionIndex) {
		int position = -1;
		if(8593 == sectionIndex || 9734 == sectionIndex || myUserInfoList==null)
			return position;
		int i = 0;
		for(GroupUserInfoEntity info : myUserInfoList){
			if(info.sort_key.length()>1){
				String d = info.sort_key.substring(0, 1); //得到每个首字母
				char fristWord = d.charAt(0);
				if(sectionIndex == fristWord){
					return i;
				}
			}
			i++;
		}
		return position;
	}

	@Override
	public int getSectionForPosition(int position) {
		return myUserInfoList.size();
	}
}
