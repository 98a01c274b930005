/*
 * Feeds an expandable tree list of card groups, where each group header shows the group name, its
 * child count and a sort spinner, and each child row shows one contact. The caller passes the
 * groups to setCardListGroups, which resets every group's sort choice to 0 and redraws. The first
 * bound header expands the first two groups. Picking a spinner item stores the choice per group in
 * mGrpStatusMap and asks the OperListener to reorder that group's children. The tree view calls
 * getTreeHeaderState and getHeadViewClickStatus to draw its pinned header, and reads the same
 * per-group status map that the spinners write.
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
import com.valnetec.yunpian.app.controller.InteractionCon;
import com.valnetec.yunpian.app.entity.CardListChildEntity;
import com.valnetec.yunpian.app.entity.CardListGroup;
import com.valnetec.yunpian.app.fragment.OperListener;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.valnetec.yunpian.app.view.IphoneTreeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IPhoneTreeAdapter extends BaseExpandableListAdapter implements IphoneTreeView.IphoneTreeHeaderAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Starts as an empty list so the count methods work before setCardListGroups is called. After
     * that call it is the caller's own list reference.
     */
    private List<CardListGroup> mCardListGroups = new ArrayList<CardListGroup>();
    /**
     * Maps a group index to its selected sort spinner position. setCardListGroups writes it, and
     * so do spinner selections and onHeadViewClick. Headers read it back when rebinding, and
     * getHeadViewClickStatus returns it.
     */
    private Map<Integer, Integer> mGrpStatusMap = new HashMap<Integer, Integer>();
    private OperListener mOperListener;
    private InteractionCon mInteractionCon;


    /**
     * Cleared by the first getGroupView call that binds a valid group, so the auto-expand runs
     * once per adapter instance. setCardListGroups does not set it back.
     */
    private boolean isFirstShow = true;

    /**
     * The list view this adapter feeds. It is used to expand groups and to test whether a group is
     * expanded when working out the header state.
     */
    private IphoneTreeView mFlCardLists;

    public IPhoneTreeAdapter(Context mContext, IphoneTreeView flCardLists) {
        this.mContext = mContext;

        mInflater = LayoutInflater.from(mContext);

        mFlCardLists = flCardLists;
        mInteractionCon = new InteractionCon(mContext);
    }

    public void setOperListener(OperListener operListener) {
        mOperListener = operListener;
    }

    /**
     * Every index of the new list gets sort position 0 before the refresh, so headers rebind
     * showing the first spinner item.
     */
    public void setCardListGroups(List<CardListGroup> mCardListGroups) {
        this.mCardListGroups = mCardListGroups;
        for (int i = 0; i < this.getGroupCount(); i++) {
            mGrpStatusMap.put(i, 0);
        }
        this.notifyDataSetChanged();
    }



    @Override
    public int getGroupCount() {
        return mCardListGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for a null or empty list or a group index past the end. getChildCount and
        // getTreeHeaderState depend on this guard.
        return mCardListGroups == null || mCardListGroups.isEmpty() || groupPosition >= mCardListGroups.size() ? 0 : mCardListGroups.get(groupPosition).getChildEntities().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mCardListGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Only the group index is guarded. A child index out of range is passed straight to the
        // list's get.
        return groupPosition >= mCardListGroups.size() ? null : mCardListGroups.get(groupPosition).getChildEntities().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder = null;
        // A recycled view that carries no holder tag is treated like a new one and inflated again.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.layout_recommend_group, parent, false);
            groupHolder = new GroupHolder();
            groupHolder.groupTv = (TextView) convertView.findViewById(R.id.tvGroupName);
            groupHolder.groupSize = (TextView) convertView.findViewById(R.id.tvGroupSize);
            groupHolder.groupSpinner = (Spinner) convertView.findViewById(R.id.tvSortSpinner);
            groupHolder.groupIndicatorClose = (ImageView) convertView.findViewById(R.id.tv_indicator_close);
            groupHolder.groupIndicatorOpen = (ImageView) convertView.findViewById(R.id.tv_indicator_open);
            groupHolder.groupSpinnerArraw = (ImageView) convertView.findViewById(R.id.tv_spinner_arrow);
            // This tag is set only when the view is inflated, so a recycled header keeps the index
            // it was first built for. The selection listener uses its own captured index instead.
            groupHolder.groupSpinner.setTag(groupPosition);

            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        // Positions past the list end are left unbound.
        if (groupPosition < mCardListGroups.size()) {
        	//默认展开前两个分组
        	if(isFirstShow){
        		isFirstShow = false;
        		// Expansion is started from inside view binding. The second group opens only if it
        		// exists: with three groups, groups 0 and 1 open; with one group, only group 0
        		// opens.
        		mFlCardLists.expandGroup(0);
        		if (getGroupCount() > 1) {
        			mFlCardLists.expandGroup(1);
        		}
        	}
        	CardListGroup cardListGroup = mCardListGroups.get(groupPosition);
            if (cardListGroup != null) {
                String grpName = cardListGroup.getGroupHeadInfo().grpName;
                int num = getChildrenCount(groupPosition);
                groupHolder.groupTv.setText(grpName);
                groupHolder.groupSize.setText("(" + num + ")");
                //初始化设置Spinner
                initSpinnerAdapter(groupPosition, groupHolder.groupSpinner,grpName);
                // Restores the saved sort position after initSpinnerAdapter reset it.
                // spinnerItemSelect ignores a value equal to the stored one, so restoring does not
                // sort again.
                if (mGrpStatusMap.containsKey(groupPosition)) {
                    groupHolder.groupSpinner.setSelection(mGrpStatusMap.get(groupPosition));
                }
                // The spinner and its arrow are shown only while the group is expanded, and the
                // open and closed indicators swap with them.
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
            }
        }


        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder = null;
        if(convertView == null || convertView.getTag() == null){
            childHolder = new ChildHolder();
            convertView = mInflater.inflate(R.layout.layout_recommend_child, null);
            childHolder.childName = (TextView) convertView.findViewById(R.id.tv_name);
            childHolder.chidHead = (ImageView) convertView.findViewById(R.id.tv_head_img);
            childHolder.childCompany = (TextView) convertView.findViewById(R.id.tv_company);
            childHolder.childTop = (TextView) convertView.findViewById(R.id.tv_top);
            childHolder.childOper = (FlatButton) convertView.findViewById(R.id.tv_oper);
            childHolder.checkBox = (CheckBox) convertView.findViewById(R.id.tv_check);
            childHolder.mobile = (TextView) convertView.findViewById(R.id.tv_info);

            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        if (groupPosition < mCardListGroups.size()) {
            CardListGroup cardListGroup = mCardListGroups.get(groupPosition);
            if (cardListGroup != null) {
                 // The child index is not range-checked here. The cast assumes every child entity
                 // is a CardListChildEntity.
                 final CardListChildEntity child = (CardListChildEntity) cardListGroup.getChildEntities().get(childPosition);

                if(child != null) {
                    if (child.getIsShowMobile()) {
                        childHolder.mobile.setVisibility(View.VISIBLE);
                        childHolder.mobile.setText(child.getMobile());
                    } else {
                        childHolder.mobile.setVisibility(View.INVISIBLE);
                    }
                    if (child.getIsShowConnectionValue()) {
                        childHolder.childTop.setVisibility(View.VISIBLE);
                        childHolder.childTop.setText("人脉值：" + child.getConnetcions());
                    } else {
                        childHolder.childTop.setVisibility(View.INVISIBLE);
                    }

                    // The button text comes from the group's head info, so every child in a group
                    // shows the same operation label.
                    childHolder.childOper.setText(cardListGroup.getGroupHeadInfo().operType);

                    childHolder.childName.setText(child.getName());
                    childHolder.childCompany.setText(child.getCompany());

                    // The head image is loaded as a 58dp square, converted to pixels for this
                    // screen.
                    int width = DisplayUtil.dip2px(mContext, 58.0F);
                    int height = DisplayUtil.dip2px(mContext, 58.0F);
                    CommonUtil.loadImage(childHolder.chidHead, child.getHeadUrl(), "", width, height);

                    // The batch-mode flag is read from the group at bind time and captured by the
                    // listeners below. A change of mode takes effect only after the next bind.
                    final boolean isBatchOper = mCardListGroups.get(groupPosition).getIsBatchOperMode();
                    if (isBatchOper) {
                        childHolder.checkBox.setVisibility(View.VISIBLE);
                        childHolder.checkBox.setChecked(child.getIsChecked());
                    } else {
                        // Unchecked before hiding so that a recycled row does not carry a checked
                        // state into non-batch mode.
                        childHolder.checkBox.setChecked(false);
                        childHolder.checkBox.setVisibility(View.GONE);
                    }

                    childHolder.childOper.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mOperListener==null){
                            }
                        }
                    });

                    // In batch mode, a row tap flips the entity's flag based on what the checkbox
                    // currently shows. It then redraws the whole adapter so the checkbox is
                    // rebound from the entity.
                    final CheckBox checkBox = childHolder.checkBox;
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isBatchOper) {
                                boolean isChecked = checkBox.isChecked();
                                child.setIsChecked(!isChecked);
                                IPhoneTreeAdapter.this.notifyDataSetChanged();
                            }
                        }
                    });

                    convertView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (!isBatchOper) {
                                if (mOperListener != null) {
                                }
                            }
                            // Returning false leaves the long press unconsumed, so the list's own
                            // long-click handling still runs.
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
        // Children are not selectable through the list. Row taps go through the click listener set
        // on each child view.
        return false;
    }

    @Override
    public int getTreeHeaderState(int groupPosition, int childPosition) {
        // For example, a group with 3 children at childPosition 2 gives 2, because the last child
        // lets the next header push this one up. A group row (childPosition -1) that is collapsed
        // or empty gives 0. Any other case gives 1.
        final int childCount = getChildrenCount(groupPosition);
        // 2: header pushed up, 0: header gone, 1: header visible
        if (childCount > 0 && childPosition == childCount-1) {
            return 2;
        } else if (childPosition == -1 && (childCount == 0 || !mFlCardLists.isGroupExpanded(groupPosition))) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha) {

    }

    @Override
    public void onHeadViewClick(int groupPosition, int status) {
        mGrpStatusMap.put(groupPosition, status);
    }

    @Override
    public int getHeadViewClickStatus(int groupPosition) {
        // A group with no stored status reports 0, the first sort item.
        if (mGrpStatusMap.containsKey(groupPosition)) {
            return mGrpStatusMap.get(groupPosition);
        } else {
            return 0;
        }
    }

    @Override
    public int getChildCount(int groupPosition) {
        return getChildrenCount(groupPosition);
    }

    /**
     * Returns null for an index past the list; otherwise returns the group head's spinner items.
     */
    private String[] getSortItems(int grpId) {
        if (grpId >= mCardListGroups.size()) {
            return null;
        }

        return mCardListGroups.get(grpId).getGroupHeadInfo().spinnerItem;
    }
    
    /**
     * 初始化GroupToolbar spinner适配器
     */
    private void initSpinnerAdapter(final int fGrpIndex, Spinner spinner, final String grpName) {

        SpinnerGroupAdapter spinnerAdapter = new SpinnerGroupAdapter(
                mContext, spinner, R.layout.layout_group_spinner,
                getSortItems(fGrpIndex),fGrpIndex);
        spinnerAdapter.setDropDownViewResource(R.layout.group_spinner_dropdown_item);
        // Sets the selection to 0 without animation before the adapter is attached. getGroupView
        // then restores the saved position from the map.
        spinner.setSelection(0, false);
        spinner.setAdapter(spinnerAdapter);

        // fGrpIndex is captured here, so selections go to the group this bind was made for,
        // whatever index the spinner's tag holds.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinnerItemSelect(fGrpIndex, position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    /**
     * Spinner 选择事件
     *
     * @param grpIndex
     * @param selectItemId
     */
    private void spinnerItemSelect(int grpIndex, int selectItemId) {
        // Returns early when the position matches the stored one. For example, with 1 stored, the
        // restore call setSelection(1) fires the listener with 1 and nothing is sorted.
        if (selectItemId == mGrpStatusMap.get(grpIndex)) {
            return;
        }

        if (mGrpStatusMap.containsKey(grpIndex)) {
            mGrpStatusMap.put(grpIndex, selectItemId);
        }

        mGrpStatusMap.put(grpIndex, selectItemId);

        // The listener receives the group's live child list and is expected to reorder it in
        // place. With no listener set, the choice is still recorded, but nothing is sorted or
        // redrawn.
        if (mOperListener != null) {
            mOperListener.sortGroup(mCardListGroups.get(grpIndex).getChildEntities(), grpIndex, selectItemId);
            this.notifyDataSetChanged();
        }
    }

   
    static class ChildHolder {
        TextView childName;
        TextView mobile;
        ImageView chidHead;
        TextView childCompany;
        TextView childTop;
        FlatButton childOper;
        CheckBox checkBox;
    }
    static class GroupHolder {
        public TextView groupTv;
        public TextView groupSize;
        public Spinner groupSpinner;
        public ImageView groupIndicatorClose;
        public ImageView groupIndicatorOpen;
        public ImageView groupSpinnerArraw;
    }
}
