/*
 * Supplies a ListView with friends' cards in sort-key order and shows a letter header above the
 * first row of each initial. It implements SectionIndexer so a side index can jump to the first
 * row whose sort key starts with a given character. Which label a row shows depends on the
 * adapter's show category and the entity's category. Tapping a row opens the card through
 * CardManagerCtrl. Headers are decided by comparing each row with the row before it, so they only
 * group correctly when the list passed to setMyFriendEntities is ordered by sort key.
 */
package com.valnetec.yunpian.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.controller.CardManagerCtrl;
import com.valnetec.yunpian.app.entity.MyFriendEntity;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;

import java.util.List;

public class MyFriedsAdapter extends BaseAdapter implements SectionIndexer{
	
	//显示交换过名片的和我持有名片的
	public static final int SHOW_COMMON_FRINEDS=3 ;
	/**
	 * The show category is fixed in the constructor. Of the values shown, only SHOW_COMMON_FRINEDS
	 * changes a row, by hiding its label container.
	 */
	public static final int SHOW_HOLD_MY_CARDS =4 ;
	
	private static final int VIEW_HEADER=1;
	private static final int VIEW_ITEM=2 ;
	private List<MyFriendEntity> myFriendEntities;
	private LayoutInflater mInflater;
	private Context mContext;
	private CardManagerCtrl mCardManagerCtrl;
	private int mShowCategory ;
	 
	public MyFriedsAdapter(Context context,int showCategory){
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context ;
		this.mShowCategory =showCategory;
		mCardManagerCtrl= new CardManagerCtrl(mContext);
	}
	public void setMyFriendEntities(List<MyFriendEntity> myFriendEntities){
		this.myFriendEntities = myFriendEntities ;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return myFriendEntities==null?0:myFriendEntities.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null past the end. The list must already be set, because only getCount checks it
		// for null.
		return position>=myFriendEntities.size()?null:myFriendEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(null==convertView){
			convertView = mInflater.inflate(R.layout.listview_item_my_friends, parent,false);
			viewHolder = new ViewHolder();
			viewHolder.ivUserPhoto=(ImageView) convertView.findViewById(R.id.ivUserPhoto);
			viewHolder.tvHeadName=(TextView) convertView.findViewById(R.id.tvHeadName);
			viewHolder.tvUserName=(TextView) convertView.findViewById(R.id.tvUserName);
			viewHolder.tvCompanyName=(TextView) convertView.findViewById(R.id.tvCompanyName);
			viewHolder.tvUserPhone=(TextView) convertView.findViewById(R.id.tvUserPhone);
			viewHolder.flLabelContainer = (FrameLayout)convertView.findViewById(R.id.flLabelContainer);
			viewHolder.tvGuanzhuLabel=(TextView) convertView.findViewById(R.id.tvGuanzhuLabel);
			viewHolder.tvFriendLabel=(TextView)convertView.findViewById(R.id.tvFriendLable);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(position<myFriendEntities.size()){
			final MyFriendEntity entity = myFriendEntities.get(position);
			int imgW = DisplayUtil.dip2px(mContext, 50.0F);
			int imgH = DisplayUtil.dip2px(mContext, 50.0F);
			CommonUtil.loadImage(viewHolder.ivUserPhoto, entity.getUserPhoto(), null, imgW, imgH);
			viewHolder.tvUserName.setText(entity.getName()==null?"":entity.getName());
			viewHolder.tvCompanyName.setText(entity.getCompany()==null?"":entity.getCompany());
			viewHolder.tvUserPhone.setText(entity.getMobile()==null?"":entity.getMobile());
			int type = getViewType(entity, position);
			// Keys shorter than two characters get "*" as their header text. The key "bo" gets
			// "b".
			String initialName="*";
			if(entity.getSortKey().length()>1){
				initialName=entity.getSortKey().substring(0,1);
			}
			// getViewType decides whether this row starts a new initial.
			if(type==VIEW_HEADER){
				viewHolder.tvHeadName.setText(initialName);
				viewHolder.tvHeadName.setVisibility(View.VISIBLE);
			}else{
				viewHolder.tvHeadName.setVisibility(View.GONE);
			}
			//根据类别显示不同的labe或do nothing
			// 除了共同好友其他的显示这两个，共同好友则不显示
			if(mShowCategory==SHOW_COMMON_FRINEDS){
				viewHolder.flLabelContainer.setVisibility(View.GONE);
			}else if(entity.getCategory()==1){
				viewHolder.tvFriendLabel.setVisibility(View.VISIBLE);
				viewHolder.tvGuanzhuLabel.setVisibility(View.GONE);
			}else{
				viewHolder.tvFriendLabel.setVisibility(View.GONE);
				viewHolder.tvGuanzhuLabel.setVisibility(View.VISIBLE);
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Category 1 opens the locally stored card. Every other category opens the
					// recommended-card view with mode 4.
					if(entity.getCategory()==1){ //是好友显示本地名片
						mCardManagerCtrl.showLocalCardInfo(mContext, entity.getCardId(), 1, false);
					}else{
						 //非好友统一按照低级好友处理
						mCardManagerCtrl.showRecmmdCardInfo(mContext,entity.getCardId(), 4);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Compares the first character of this row's sort key with the previous row's; a difference
	 * means VIEW_HEADER. Keys shorter than two characters count as "". For example, keys "an",
	 * "al", "bo" give header, item, header. Row 0 is compared with "", so it gets a header unless
	 * its own key is that short.
	 */
	private int getViewType(MyFriendEntity entity,int position) {
		String sortKey = entity.getSortKey();
		String c_firstName="";
		if(sortKey.length()>1) {
			c_firstName=sortKey.substring(0,1);
		
		}
		String p_initialName="";
		if(position!=0) {
			MyFriendEntity entity2 = myFriendEntities.get(position-1);
			String p_sortKey = entity2.getSortKey();
			if(p_sortKey.length()>1) {
				p_initialName=p_sortKey.substring(0,1);
			}
		}
		int type;
		if(c_firstName.compareTo(p_initialName)!=0) {
			type=VIEW_HEADER;
		}else {
			type=VIEW_ITEM;
		}
		return type;
	}
	
	final class ViewHolder{
		public ImageView ivUserPhoto;
		public TextView tvHeadName;
		public TextView tvUserName;
		public TextView tvCompanyName;
		public  TextView tvUserPhone;
		public FrameLayout flLabelContainer;
		public TextView tvGuanzhuLabel ;
		public TextView tvFriendLabel;
	}
	@Override
	public Object[] getSections() {
		// No section objects are supplied. Lookups go through getPositionForSection, using
		// character codes.
		return new Object[0];
	}
	@Override
	public int getPositionForSection(int sectionIndex) {
		// These two section indices return -1 straight away, without scanning the list.
		if(8593==sectionIndex||9734==sectionIndex) {
			return -1;
		}
		int index=0;
		// sectionIndex is compared as a character code. The index counts every row, so with keys
		// "a" and "bo", section 'b' returns 1.
		for (MyFriendEntity myFriendEntity : myFriendEntities) {
			String sortKey = myFriendEntity.getSortKey();
			if(sortKey.length()>1) {
				char first = sortKey.substring(0, 1).charAt(0);
				if(sectionIndex==first) {
					return index;
				}
			}
			index++;
		}
		return -1;
	}
	@Override
	public int getSectionForPosition(int position) {
		return myFriendEntities.size();
	}
	 
}
