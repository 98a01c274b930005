/*
 * Feeds a floating-group expandable list with groups of people: each group row shows a name, a
 * child count and an open or closed indicator, and each child row shows one person's details.
 * setCardListGroups replaces the group list, while removeChild and setCheckState change it in
 * place; each one calls notifyDataSetChanged so the list redraws. A click on a group row is passed
 * to the OperListener and then toggles that group, and a click on a child row goes to
 * OperListener.viewClick. Both click handlers call the listener without a null check, so
 * setOperListener must be called before rows can be clicked.
 */
package com.valnetec.yunpian.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cengalabs.flatui.views.FlatButton;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.controller.InteractionManager;
import com.valnetec.yunpian.app.entity.CardListChildEntity;
import com.valnetec.yunpian.app.entity.CardListGroup;
import com.valnetec.yunpian.app.fragment.OperListener;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.view.fgelv.FloatingGroupExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private InteractionManager mInteractionCon;
	private LayoutInflater mInflater;
	/**
	 * Starts as an empty list so getGroupCount returns 0 before any data arrives.
	 */
	private List<CardListGroup> mCardListGroups = new ArrayList<CardListGroup>();
	private FloatingGroupExpandableListView mFlCardLists;
	private OperListener mOperListener;
	private Map<Integer, Integer> mGrpStatusMap = new HashMap<Integer, Integer>();
	/**
	 * While true, every group bind expands groups 0 and 1. The first click on any group header
	 * sets it to false, and nothing sets it back.
	 */
	private boolean isFirstShow = true;

	public CardListAdapter(Context context,
			FloatingGroupExpandableListView flCardLists) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mFlCardLists = flCardLists;
		mInteractionCon = new InteractionManager(context);
	}

	/**
	 * Keeps the caller's list object rather than a copy, so later removeChild calls also change
	 * the caller's list.
	 */
	public void setCardListGroups(List<CardListGroup> cardListGroups) {
		mCardListGroups = cardListGroups;
		notifyDataSetChanged();
	}

	/**
	 * Removes the entry by equals() from that group's child list. If the entry is absent, nothing
	 * changes but the list still redraws. A grpIndex out of range throws from List.get.
	 */
	public void removeChild(int grpIndex, CardListChildEntity entity) {
		CardListGroup cardListGroup = mCardListGroups.get(grpIndex);
		cardListGroup.getChildEntities().remove(entity);
		notifyDataSetChanged();
	}

	public void setOperListener(OperListener operListener) {
		mOperListener = operListener;
	}

	/**
	 * Only the group index is checked against the size. A bad child index, or a negative group
	 * index, throws from List.get.
	 */
	public void setCheckState(int groupIndex, int childIndex, boolean isChecked) {
		if (groupIndex < mCardListGroups.size()) {
			mCardListGroups.get(groupIndex).getChildEntities()
					.get(childIndex).setIsChecked(isChecked);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getGroupCount() {
		return mCardListGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Yields 0 for an empty list or an out-of-range position, and the strict < test is what
		// decides. For example, with 3 groups, position 3 passes the <= test but fails the < test,
		// so the result is 0.
		return (mCardListGroups != null && !mCardListGroups.isEmpty()
				&& groupPosition <= mCardListGroups.size() && groupPosition < mCardListGroups
				.size()) ? mCardListGroups.get(groupPosition)
				.getChildEntities().size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mCardListGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null past the last group, but the child index is not checked.
		if (groupPosition >= mCardListGroups.size()) {
			return null;
		}
		return mCardListGroups.get(groupPosition).getChildEntities()
				.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions (see getGroupId and getChildId). They shift when removeChild drops
	 * an entry, so they are declared unstable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, ViewGroup parent) {
		final GroupHolder groupHolder;
		// A recycled row is reused only if it carries a holder tag. Otherwise a new row is
		// inflated using parent for its layout params but is not attached.
		if (convertView != null && convertView.getTag() != null) {
			groupHolder = (GroupHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.listview_item_group,
					parent, false);
			groupHolder = new GroupHolder();
			groupHolder.groupTv = (TextView) convertView
					.findViewById(R.id.tvGroupName);
			groupHolder.groupSize = (TextView) convertView
					.findViewById(R.id.tvGroupSize);
			groupHolder.groupIndicatorClose = (ImageView) convertView
					.findViewById(R.id.ivGroupClose);
			groupHolder.groupIndicatorOpen = (ImageView) convertView
					.findViewById(R.id.ivGroupOpen);

			convertView.setTag(groupHolder);
		}

		if (groupPosition < mCardListGroups.size()) {
			// Until the first header click, every bind of any group row re-expands the first two
			// groups, so they start out open.
			if (isFirstShow) {
				mFlCardLists.expandGroup(0);
				mFlCardLists.expandGroup(1);
			}
			final CardListGroup cardListGroup = mCardListGroups
					.get(groupPosition);
			if (cardListGroup != null) {
				String grpName = cardListGroup.getGroupHeadInfo().grpName;
				int num = getChildrenCount(groupPosition);
				groupHolder.groupTv.setText(grpName);
				// The count is turned into a String first, because TextView.setText(int) would
				// read the number as a resource id.
				groupHolder.groupSize.setText("" + num);
				LogUtil.i("getGroupView : " + groupPosition);
				if (isExpanded) {
					groupHolder.groupIndicatorOpen.setVisibility(View.VISIBLE);
					groupHolder.groupIndicatorClose.setVisibility(View.INVISIBLE);
				} else {
					groupHolder.groupIndicatorOpen.setVisibility(View.INVISIBLE);
					groupHolder.groupIndicatorClose.setVisibility(View.VISIBLE);
				}
				// A final copy is needed for the inner class, because convertView is reassigned
				// above.
				final View finalConvertView = convertView;
				// The listener is replaced on every bind, so a recycled row always acts for its
				// current group. isExpanded is the state captured when the row was drawn, and the
				// toggle picks the opposite of it.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cleared before toggling so later binds stop re-expanding groups 0 and 1,
						// which would otherwise undo a collapse of either one.
						isFirstShow = false;
						mOperListener.onGroupClick(cardListGroup
								.getGroupHeadInfo().grpId, finalConvertView);
						if (isExpanded) {
							mFlCardLists.collapseGroup(groupPosition);
						} else {
							mFlCardLists.expandGroup(groupPosition);
						}
					}
				});
			}
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition,
			final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		final ChildHolder childHolder;
		if (convertView != null && convertView.getTag() != null) {
			childHolder = (ChildHolder) convertView.getTag();
		} else {
			childHolder = new ChildHolder();
			// Inflated with a null parent, so the layout params on the XML root are not applied to
			// this row.
			convertView = mInflater.inflate(
					R.layout.listview_item_cardlist_child_new, null);
			childHolder.chidHead = (ImageView) convertView
					.findViewById(R.id.ivUserPhoto);
			childHolder.childName = (TextView) convertView
					.findViewById(R.id.tvUserName);
			childHolder.job = (TextView) convertView
					.findViewById(R.id.tvUserJob);
			childHolder.childCompany = (TextView) convertView
					.findViewById(R.id.tvCompanyName);
			childHolder.childTop = (TextView) convertView
					.findViewById(R.id.tvConnections);
			childHolder.mobile = (TextView) convertView
					.findViewById(R.id.tvPhone);
			childHolder.supply = (TextView) convertView
					.findViewById(R.id.tvSupply);
			childHolder.demand = (TextView) convertView
					.findViewById(R.id.tvNeed);
			childHolder.childOper = (FlatButton) convertView
					.findViewById(R.id.btnOper);
			childHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.cbCheck);
			convertView.setTag(childHolder);
		}

		if (groupPosition < mCardListGroups.size()) {
			final CardListGroup cardListGroup = mCardListGroups
					.get(groupPosition);
			if (cardListGroup != null
					&& childPosition < cardListGroup.getChildEntities().size()) {

				final CardListChildEntity child = cardListGroup
						.getChildEntities().get(childPosition);
				if (child != null) {
					// A hidden phone uses INVISIBLE and keeps its space, whereas empty supply or
					// demand lines below use GONE and free their space.
					if (child.getIsShowMobile()) {
						childHolder.mobile.setVisibility(View.VISIBLE);
						childHolder.mobile.setText(child.getMobile());
					} else {
						childHolder.mobile.setVisibility(View.INVISIBLE);
					}
					childHolder.childTop.setText("魔粉：" + child.getFan_num());

					if (!TextUtils.isEmpty(child.getSupply())) {
						childHolder.supply.setVisibility(View.VISIBLE);
						childHolder.supply.setText(mContext
								.getString(R.string.my_supply)
								+ "："
								+ child.getSupply());
					} else {
						childHolder.supply.setVisibility(View.GONE);
					}

					if (!TextUtils.isEmpty(child.getDemand())) {
						childHolder.demand.setVisibility(View.VISIBLE);
						childHolder.demand.setText(mContext
								.getString(R.string.my_damend)
								+ "："
								+ child.getDemand());
					} else {
						childHolder.demand.setVisibility(View.GONE);
					}
					// The operation button is hidden for every row. The checkbox is reset to
					// unchecked and hidden on each bind, whatever the entry's checked flag says.
					childHolder.childOper.setVisibility(View.GONE);
					childHolder.childTop.setVisibility(View.VISIBLE);
					childHolder.childName.setText(child.getName());
					childHolder.childCompany.setText(child.getCompany());
					childHolder.job.setText(child.getJob() == null ? "" : child
							.getJob());
					CommonUtil.loadAvatar(childHolder.chidHead,
							child.getHeadUrl(), child.getName());
					childHolder.checkBox.setChecked(false);
					childHolder.checkBox.setVisibility(View.GONE);
					// Passes the entry, its group id and its child position to
					// OperListener.viewClick.
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							mOperListener.viewClick(child, cardListGroup
									.getGroupHeadInfo().grpId, childPosition);
						}
					});
				}
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Holds the views found once per inflated child row, so later binds skip findViewById.
	 */
	static class ChildHolder {
		ImageView chidHead;
		TextView childName;
		TextView childCompany;
		TextView childTop;
		TextView mobile;
		TextView supply;
		TextView job;
		TextView demand;
		FlatButton childOper;
		CheckBox checkBox;
	}

	static class GroupHolder {
		public TextView groupTv;
		public TextView groupSize;
		public ImageView groupIndicatorOpen;
		public ImageView groupIndicatorClose;
	}
}
