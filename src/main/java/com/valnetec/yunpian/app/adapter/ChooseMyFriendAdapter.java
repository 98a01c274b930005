/*
 * Shows a flat list of friends with a letter header on the first row of each initial. It also
 * answers SectionIndexer lookups so an index bar can jump to the first friend with a given
 * initial. setMyFriendEntities supplies the list. Each row compares its sort-key initial with the
 * previous row's, so the list must already be ordered by sort key for each letter's header to
 * appear only once.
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
import com.valnetec.yunpian.app.entity.MyFriendEntity;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.List;

public class ChooseMyFriendAdapter extends BaseAdapter implements SectionIndexer{
	
	private Context mContext;

	private LayoutInflater mInflater;
	
	private List<MyFriendEntity> myFriendEntities;
	
	private int mUserId;
	
	private static final int VIEW_HEADER = 1;
	private static final int VIEW_ITEM = 2;
	public ChooseMyFriendAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	public void setMyFriendEntities(List<MyFriendEntity> myFriendEntities, int userId) {
		this.myFriendEntities = myFriendEntities;
		mUserId = userId;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return myFriendEntities == null? 0 
				: myFriendEntities.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null past the end of the list.
		return position >= myFriendEntities.size()? null : myFriendEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_item_choose_my_friend,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.ivUserPhoto = (ImageView) convertView
					.findViewById(R.id.ivUserPhoto);
			viewHolder.tvHeadName = (TextView) convertView
					.findViewById(R.id.tvHeadName);
			viewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.tvUserName);
			viewHolder.tvCompanyName = (TextView) convertView
					.findViewById(R.id.tvCompanyName);
			viewHolder.tvUserJob = (TextView) convertView
					.findViewById(R.id.tvUserJob);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (position < myFriendEntities.size()) {
			MyFriendEntity entity = myFriendEntities.get(position);
			CommonUtil.loadAvatar(viewHolder.ivUserPhoto, entity.getUserPhoto(), entity.getName());
			viewHolder.tvUserName.setText(entity.getName() == null ? "" : entity.getName());
			viewHolder.tvCompanyName.setText(entity.getCompany() == null ? "" : entity.getCompany());
			viewHolder.tvUserJob.setText(entity.getPosition() == null ? "" : entity.getPosition());
			int viewType = getViewType(entity, position);
			// The header letter is the first character of the sort key only when the key has more
			// than one character; otherwise it shows "*". For example, "Li" gives "L" and "A"
			// gives "*".
			String initial = "*";
			if (entity.getSortKey().length() > 1) {
				initial = entity.getSortKey().substring(0, 1);
			}
			if (viewType == VIEW_HEADER) {
				viewHolder.tvHeadName.setText(initial);
				viewHolder.tvHeadName.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tvHeadName.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * A row is a header when its initial differs from the previous row's, and row 0 is compared
	 * against "". For keys "Li", "Liu", "Ma": row 0 is a header (L vs ""), row 1 is an item, and
	 * row 2 is a header (M vs L). A key of one character gives "", so at row 0 it compares equal
	 * to "" and gets no header.
	 */
	private int getViewType(MyFriendEntity entity, int position) {

		String sortKey = entity.getSortKey();
		String initial = "";
		if (sortKey.length() > 1) {
			initial = sortKey.substring(0, 1);
		}
		
		String p_initial = "";
		
		if (position != 0) {
			String p_sortKey = myFriendEntities.get(position - 1).getSortKey();
			
			if (p_sortKey.length() > 1) {
				p_initial = p_sortKey.substring(0, 1);
			}
		}
		return ((initial.compareTo(p_initial)) != 0) ? VIEW_HEADER : VIEW_ITEM;
	}
	
	
	/**
	 * Caches the row's views; it is stored as the row's tag.
	 */
	final class ViewHolder {
		public ImageView ivUserPhoto;
		public TextView tvHeadName;
		public TextView tvUserName;
		public TextView tvCompanyName;
		public TextView tvUserJob;
	}

	@Override
	public Object[] getSections() {
		// Returns no section objects; lookups go through getPositionForSection.
		return new Object[0];
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		
		// '↑'
		if (8593 == sectionIndex) {
			return -1;
			// '☆'
		} else if (9734 == sectionIndex) {
			return -1;
		}

		// A linear scan returns the first friend whose sort-key initial matches. For example,
		// sectionIndex 'M' with keys "Li", "Ma" returns 1. Keys of one character are skipped, and
		// no match gives -1.
		int position = 0;
		for (MyFriendEntity entity : myFriendEntities) {
			if (entity.getSortKey().length() > 1) {
				String initial = entity.getSortKey().substring(0, 1);
				if (sectionIndex == initial.charAt(0)) {
					return position;
				}
			}
			position++;
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the list size for every position.
		return myFriendEntities.size();
	}
}
