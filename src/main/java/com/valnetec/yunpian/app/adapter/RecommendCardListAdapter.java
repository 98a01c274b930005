/*
 * Backs a floating-group expandable list of recommended cards, where each group has a header with
 * a sort spinner and its children are card rows. setCardListGroups must run first, because it
 * builds the per-group spinner adapters and the sort state that getGroupView and spinnerItemSelect
 * read by group index. In batch mode, child rows show checkboxes, and the bulk helpers (select
 * all, invert, count, send, delete) act only on groups whose batch flag is set. sendSmsSelected
 * and sendEmailSelected store the chosen card ids, which recordSmsInteraction and
 * recordEmailInteraction later log and clear, so each record call belongs after its send call.
 * Clicks, long clicks and sort choices are reported to the OperListener.
 */
package com.valnetec.yunpian.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cengalabs.flatui.views.FlatButton;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.controller.InteractionManager;
import com.valnetec.yunpian.app.entity.CardListChildEntity;
import com.valnetec.yunpian.app.entity.RecommendCardListGroup;
import com.valnetec.yunpian.app.fragment.OperListener;
import com.valnetec.yunpian.app.sync.RemoteSyncService;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.view.fgelv.FloatingGroupExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class RecommendCardListAdapter extends BaseExpandableListAdapter {

	private Context mContext;

	private LayoutInflater mInflater;
	
	private OperListener mOperListener;
	
	private List<RecommendCardListGroup> mCardListGroups = new ArrayList<RecommendCardListGroup>();
	
	/**
	 * One spinner adapter per group index, rebuilt in setCardListGroups; initSpinnerAdapter
	 * indexes it by group position, so it must cover every group.
	 */
	private SpinnerGroupAdapter[] mSpinngerGroupAdapters;
	
	/**
	 * Group index to the selected sort item index, set to 0 for each group by setCardListGroups;
	 * spinnerItemSelect compares against it so that a repeated selection of the same item does
	 * nothing.
	 */
	private Map<Integer, Integer> mGrpStatusMap = new HashMap<Integer, Integer>();
	
	private FloatingGroupExpandableListView mFlCardLists;
	
	/**
	 * While true, every header bind expands groups 0 and 1; the first header click clears it, so
	 * later collapses are not undone.
	 */
	private boolean isFirstShow = true;
	
    /**
     * Resource text compared with each group's operType to decide whether child rows show the
     * operation button.
     */
    private  String invite;
    
    private InteractionManager mInteractionCon;
    
    /**
     * Card ids gathered by sendSmsSelected and consumed by recordSmsInteraction.
     */
    private Vector<String> mCardIdVector = new Vector<String>();
    /**
     * Card ids gathered by sendEmailSelected and consumed by recordEmailInteraction.
     */
    private Vector<String> mEmailCardIdVector = new Vector<String>();
    
	public RecommendCardListAdapter(Context context,FloatingGroupExpandableListView flCardLists) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(context);	
		mFlCardLists = flCardLists;
		mInteractionCon = new InteractionManager(context);

		invite = context.getResources().getString(R.string.wait_invite_tip);
	}
	
	/**
	 * The adapter array is sized from the list, so the list must not be null; each group's spinner
	 * gets that group's own sort items from its head info, and its stored selection restarts at
	 * item 0.
	 */
	public void setCardListGroups(List<RecommendCardListGroup> cardListGroups){
		mCardListGroups = cardListGroups;
		mSpinngerGroupAdapters = new SpinnerGroupAdapter[cardListGroups.size()];
		for(int i=0;i<getGroupCount();i++){
			mGrpStatusMap.put(i, 0);			
			mSpinngerGroupAdapters[i] = new SpinnerGroupAdapter(mContext, R.layout.layout_group_spinner, getSortItems(i));
			mSpinngerGroupAdapters[i].setDropDownViewResource(R.layout.group_spinner_dropdown_item);
		}		
		this.notifyDataSetChanged();
	}
	
	/**
	 * List.remove(Object) drops the first element equal to the entity; grpIndex must be a valid
	 * group.
	 */
	public void removeChild(int grpIndex, CardListChildEntity entity){
		RecommendCardListGroup cardListGroup = mCardListGroups.get(grpIndex);
		cardListGroup.getChildEntities().remove(entity);
		this.notifyDataSetChanged();		
	}
	
	public void setOperListener(OperListener operListener){
		mOperListener = operListener;
	}
	
	/**
	 * An index past the last group is ignored without error.
	 */
	public void setBatchOper(int groupIndex){
		if (groupIndex < mCardListGroups.size()) {
			mCardListGroups.get(groupIndex).setIsBatchOperMode(true);
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Only the group index is bounds-checked; childIndex must already be valid.
	 */
	public void setCheckState(int groupIndex, int childIndex, boolean isChecked){
		if (groupIndex < mCardListGroups.size()) {
			mCardListGroups.get(groupIndex).getChildEntities().get(childIndex).setIsChecked(isChecked);
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public int getGroupCount() {
		return mCardListGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		int childSize = 0;
		if (mCardListGroups!=null && !mCardListGroups.isEmpty() && groupPosition <= mCardListGroups.size()) {
			childSize = mCardListGroups.get(groupPosition).getChildEntities().size();
		}
		
		return childSize;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mCardListGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Yields null for a group index past the end rather than throwing.
		return groupPosition >= mCardListGroups.size() ? null:mCardListGroups.get(groupPosition).getChildEntities().get(childPosition);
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
	 * Ids are plain positions, so they change whenever a child is removed or a group is re-sorted.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	private static class GroupHolder {
		public TextView groupTv;
		public TextView groupSize;
		public Spinner groupSpinner;
		public ImageView groupIndicatorClose;
		public ImageView groupIndicatorOpen;
		public ImageView groupSpinnerArraw;
	}
	
	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

		final GroupHolder groupHolder;
		// A recycled header is reused only when it carries a holder; otherwise a fresh one is
		// inflated and its holder attached as the tag.
		if (convertView != null && convertView.getTag() != null) {
			groupHolder = (GroupHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.listview_item_group, parent, false);
			groupHolder = new GroupHolder();
			
			groupHolder.groupTv = (TextView) convertView.findViewById(R.id.tvGroupName);
			groupHolder.groupSize = (TextView) convertView.findViewById(R.id.tvGroupSize);
			groupHolder.groupSpinner = (Spinner) convertView.findViewById(R.id.tvSortSpinner);
			groupHolder.groupIndicatorClose =(ImageView) convertView.findViewById(R.id.ivGroupClose);
			groupHolder.groupIndicatorOpen =(ImageView) convertView.findViewById(R.id.ivGroupOpen);
			groupHolder.groupSpinnerArraw =(ImageView) convertView.findViewById(R.id.ivSpinnerArrow);		
			groupHolder.groupSpinner.setTag(groupPosition);	
			
			convertView.setTag(groupHolder);
			
		}
		
		if (groupPosition < mCardListGroups.size()) {
		
			if (isFirstShow) {
				mFlCardLists.expandGroup(0);
				mFlCardLists.expandGroup(1);
			}

			final RecommendCardListGroup cardListGroup = mCardListGroups.get(groupPosition);
			if (cardListGroup != null) {
				final String grpName = cardListGroup.getGroupHeadInfo().grpName;
				final int num = getChildrenCount(groupPosition);
				groupHolder.groupTv.setText(grpName);
				groupHolder.groupSize.setText("(" + num + ")");
				
				LogUtil.i("getGroupView : " + groupPosition);
				// The adapter and listener are re-attached on every bind, because a recycled
				// header may have served another group; restoring the stored selection afterwards
				// leads spinnerItemSelect to see an unchanged value and skip sorting.
				initSpinnerAdapter(groupPosition, groupHolder.groupSpinner, grpName);
				if(mGrpStatusMap.containsKey(groupPosition))
				{
					groupHolder.groupSpinner.setSelection(mGrpStatusMap.get(groupPosition));
				}
				

				// Only expanded groups show the sort spinner and its arrow, and the open and
				// closed indicator images swap accordingly.
				if (isExpanded) {
					groupHolder.groupSpinner.setVisibility(View.VISIBLE);
					groupHolder.groupSpinnerArraw.setVisibility(View.VISIBLE);

					groupHolder.groupIndicatorOpen.setVisibility(View.VISIBLE);
					groupHolder.groupIndicatorClose.setVisibility(View.INVISIBLE);
				} else {
					groupHolder.groupSpinner.setVisibility(View.INVISIBLE);
					groupHolder.groupSpinnerArraw.setVisibility(View.INVISIBLE);

					groupHolder.groupIndicatorOpen.setVisibility(View.INVISIBLE);
					groupHolder.groupIndicatorClose.setVisibility(View.VISIBLE);
				}

				final View finalConvertView = convertView;
				
				// The listener is told first, then the group is toggled according to the expanded
				// state seen when this header was bound.
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						isFirstShow = false;
						mOperListener.onGroupClick(groupPosition,finalConvertView);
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

	/**
	 * Views of one card row, cached on the row's tag.
	 */
	private static class ChildHolder {
		TextView childName;
		TextView childCompany;
		TextView childTop;
		ImageView chidHead;
		FlatButton childOper;
		CheckBox checkBox;
		TextView job;
		TextView mobile;
	}
	
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		
		ChildHolder childHolder;

		if (convertView != null && convertView.getTag() != null) {   
			childHolder = (ChildHolder) convertView.getTag();   
		} else {
			childHolder = new ChildHolder();
			
			convertView = mInflater.inflate(R.layout.listview_item_cardlist_child, null);
			childHolder.childName = (TextView) convertView.findViewById(R.id.tvName);
			childHolder.chidHead = (ImageView)convertView.findViewById(R.id.ivUserPhoto);
			childHolder.childCompany = (TextView)convertView.findViewById(R.id.tvCompany);
			childHolder.childTop = (TextView)convertView.findViewById(R.id.tvConnections);
			childHolder.childOper = (FlatButton)convertView.findViewById(R.id.btnOper);
			
			childHolder.checkBox = (CheckBox)convertView.findViewById(R.id.cbCheck);
			childHolder.mobile = (TextView)convertView.findViewById(R.id.tvPhone);
			childHolder.job = (TextView)convertView.findViewById(R.id.tvJob);
			
			convertView.setTag(childHolder);
		}
			
		if (groupPosition < mCardListGroups.size()) {
			
			final RecommendCardListGroup cardListGroup = mCardListGroups.get(groupPosition);
			if (cardListGroup != null && childPosition < cardListGroup.getChildEntities().size()) {
				final CardListChildEntity child = cardListGroup.getChildEntities().get(childPosition);
				if (child != null) {
					
					// INVISIBLE rather than GONE keeps the phone field's space, so rows line up
					// whether or not a number is shown.
					if(child.getIsShowMobile())
					{
						childHolder.mobile.setVisibility(View.VISIBLE);
						childHolder.mobile.setText(child.getMobile());
					}
					else
					{
						childHolder.mobile.setVisibility(View.INVISIBLE);
					}
					
					childHolder.childTop.setText("人脉值：" + child.getConnetcions());
					
					final String operType = cardListGroup.getGroupHeadInfo().operType;
				
					// The button appears only when the group's operType equals the invite text; in
					// that case the connections text is hidden and a click passes the child and
					// its positions to the listener.
					if (invite.equals(operType)) {						
						childHolder.childOper.setText(operType);
						childHolder.childOper.setVisibility(View.VISIBLE);
						childHolder.childTop.setVisibility(View.GONE);
						
						childHolder.childOper.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (mOperListener != null) {
									mOperListener.btnClick(view, child, groupPosition,childPosition);
								}
							}
						});
					}
					else
					{
						childHolder.childOper.setVisibility(View.GONE);
						childHolder.childTop.setVisibility(View.VISIBLE);
					}
					
					childHolder.childName.setText(child.getName());
					childHolder.childCompany.setText(child.getCompany());
					// A null job is shown as an empty string instead.
					childHolder.job.setText(child.getJob() == null ? "" : child.getJob());
					
					// 头像
					int imgWidth = DisplayUtil.dip2px(mContext, 55.0F);
					int imgHeight = DisplayUtil.dip2px(mContext, 55.0F);

					CommonUtil.loadImage(childHolder.chidHead, child.getHeadUrl(), "",imgWidth, imgHeight);
					
					// The batch flag is read at bind time and captured by the listeners below, so
					// a change of mode takes effect once a notifyDataSetChanged rebinds the row,
					// as each mode setter does.
					final boolean isBatchOper = mCardListGroups.get(groupPosition).getIsBatchOperMode();

					if (isBatchOper) {
						childHolder.checkBox.setVisibility(View.VISIBLE);
						childHolder.checkBox.setChecked(child.getIsChecked());
					} else {
						// The box is unchecked before it is hidden, so a recycled row does not
						// carry a check into non-batch mode.
						childHolder.checkBox.setChecked(false);
						childHolder.checkBox.setVisibility(View.GONE);
					}
					
					final CheckBox checkBox = childHolder.checkBox;
					// In batch mode a row click inverts the entity's flag based on what the box
					// currently shows, then rebinds so the box follows; outside batch mode it
					// opens the card through viewClick.
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (isBatchOper) {
								boolean isChecked = checkBox.isChecked();
								child.setIsChecked(!isChecked);
								notifyDataSetChanged();
							}else {
								mOperListener.viewClick(child, groupPosition, childPosition);
							}												
						}
					});

					convertView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View view) {
							if (!isBatchOper && mOperListener != null) {
								mOperListener.longClick(groupPosition,childPosition);
							}
							// Returning false leaves the long press unconsumed.
							return false;
						}
					});
				}
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are reported as not selectable; row clicks are handled by the listeners set in
		// getChildView instead.
		return false;
	}
	
	/**
	 * Checks every child of the batch-mode groups only; groups not in batch mode are untouched.
	 */
	public void selectAll() {
		for(int i = 0; i< this.getGroupCount(); i++) {
			boolean isBatch = mCardListGroups.get(i).getIsBatchOperMode();
			if(isBatch) {
				for(int j =0; j < this.getChildrenCount(i); j++) {
					mCardListGroups.get(i).getChildEntities().get(j).setIsChecked(true);
				}
			}
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Each batch-mode group leaves batch mode and has all its checks cleared.
	 */
	public void cancelBatchOper() {
		for (int i = 0; i < this.getGroupCount(); i++) {
			boolean isBatchMode = mCardListGroups.get(i).getIsBatchOperMode();
			if (isBatchMode) {
				mCardListGroups.get(i).setIsBatchOperMode(false);
				for (int j = 0; j < this.getChildrenCount(i); j++) {
					mCardListGroups.get(i).getChildEntities().get(j).setIsChecked(false);
				}
			}
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Only checks in batch-mode groups are counted, e.g. groups with 2 and 1 checked children in
	 * batch mode give 3.
	 */
	public int getSelectedNum() {
		int number = 0;
		
		for (int i = 0; i < this.getGroupCount(); i++) {
			boolean isBatch = mCardListGroups.get(i).getIsBatchOperMode();
			if (isBatch) {
				for (int j = 0; j < this.getChildrenCount(i); j++) {
					if (mCardListGroups.get(i).getChildEntities().get(j).getIsChecked()) {
						number++;
					}
				}
			}
		}
		return number;
	}
	
	/**
	 * Inverts each child's check in the batch-mode groups, so running it twice restores the
	 * original selection.
	 */
	public void reverse() {
		for (int i = 0; i < this.getGroupCount(); i++) {
			boolean isBatch = mCardListGroups.get(i).getIsBatchOperMode();
			if (isBatch) {
				for (int j = 0; j < this.getChildrenCount(i); j++) {
					boolean isChecked = mCardListGroups.get(i).getChildEntities().get(j).getIsChecked();
					mCardListGroups.get(i).getChildEntities().get(j).setIsChecked(!isChecked);
				}
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Numbers are joined with a trailing ";" each, e.g. two picks give "a;b;", and passed with an
	 * empty body to CommonUtil.sendSMS; the matching card ids are kept for recordSmsInteraction.
	 */
	public void sendSmsSelected() {
		
		mCardIdVector.clear();
		
		String toMobiles = "";
		
		for (int i = 0; i < this.getGroupCount(); i++) {
			boolean isBatch = mCardListGroups.get(i).getIsBatchOperMode();
			if (isBatch) {
				for (int j = 0; j < this.getChildrenCount(i); j++) {
					CardListChildEntity child = mCardListGroups.get(i).getChildEntities().get(j);
					boolean isChecked = mCardListGroups.get(i).getChildEntities().get(j).getIsChecked();
					if (isChecked) {
						toMobiles += child.getMobile();
						toMobiles += ";";
						mCardIdVector.add(child.getCardId());
					}
				}
			}
		}
		CommonUtil.sendSMS(mContext, toMobiles, "");
		
	}

	/**
	 * Logs interaction type 2 once per stored id, then clears them, so a second call without a new
	 * send logs nothing.
	 */
	public void recordSmsInteraction() {
		if (mCardIdVector.size() != 0) {
			for (String cardId : mCardIdVector) {
				mInteractionCon.adddInteractionByType(cardId, 2);
			}

			mCardIdVector.clear();
		}
	}

	/**
	 * Returns one email per checked child in batch-mode groups, in list order, and keeps the card
	 * ids for recordEmailInteraction.
	 */
	public ArrayList<String> sendEmailSelected() {

		mEmailCardIdVector.clear();
		
		ArrayList<String> emails = new ArrayList<String>();
		
		for (int i = 0; i < this.getGroupCount(); i++) {
			boolean isBatch = mCardListGroups.get(i).getIsBatchOperMode();
			if (isBatch) {
				for (int j = 0; j < this.getChildrenCount(i); j++) {
					CardListChildEntity child = mCardListGroups.get(i).getChildEntities().get(j);
					boolean isChecked = mCardListGroups.get(i).getChildEntities().get(j).getIsChecked();
					if (isChecked) {
						String email = child.getEmail();
						emails.add(email);
						mEmailCardIdVector.add(child.getCardId());
					}
				}
			}
		}
		return emails;
	}
	
	/**
	 * Same as recordSmsInteraction, but with interaction type 4.
	 */
	public void recordEmailInteraction() {
		if(mEmailCardIdVector.size() != 0){
			for (String cardId : mEmailCardIdVector) {		
				mInteractionCon.adddInteractionByType(cardId, 4);
			}

			mEmailCardIdVector.clear();
		}
	}
	
	/**
	 * Removal of checked children is left to each batch-mode group; a remote sync is then started
	 * with the application's base context.
	 */
	public void deleteSelected() {
		for (int i = 0; i < this.getGroupCount(); i++) {
			boolean isBatch = mCardListGroups.get(i).getIsBatchOperMode();
			if (isBatch) {
				mCardListGroups.get(i).deleteSelectedChild();
			}
		}

		// 开启同步操作
		Context context = YunPianApplication.getApplication().getBaseContext();
		RemoteSyncService.startActionSync(context);
	}
	
	/**
	 * Returns null for an index past the last group.
	 */
	private String[] getSortItems(int grpId)
	{
		return grpId >= mCardListGroups.size() ? null : mCardListGroups.get(grpId).getGroupHeadInfo().spinnerItem;
	}

	private void initSpinnerAdapter(int grpPosition,Spinner spinner,String groupName) {	
		spinner.setAdapter(mSpinngerGroupAdapters[grpPosition]);
		LogUtil.i("initSpinnerAdapter!");

		// The group index is captured so the spinner's callback can report which group it belongs
		// to.
		final int fGrpIndex = grpPosition;
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> spinnerView, View view, int selectItemId,long currentId){				
				spinnerItemSelect(fGrpIndex, selectItemId);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});
	}

	/**
	 * Skips a selection equal to the stored one. For a new one it stores the index, has the
	 * listener sort the group's child list with that item index, refreshes, and scrolls to the
	 * header. Without a listener, only the stored index changes. The stored entry must exist,
	 * because the get result is unboxed.
	 */
	private void spinnerItemSelect(int grpIndex, int selectItemId) {
		LogUtil.i("spinnerItemSelect , grupIndex : " + grpIndex);
		if (selectItemId != mGrpStatusMap.get(grpIndex)) {
			mGrpStatusMap.put(grpIndex, selectItemId);
			if(mOperListener!=null){
				mOperListener.sortGroup(mCardListGroups.get(grpIndex).getChildEntities(), grpIndex, selectItemId);
				this.notifyDataSetChanged();
				// Moves the list so that this group's header is shown after the re-sort.
				mFlCardLists.setSelectedGroup(grpIndex);
			}
		}
	}

}
