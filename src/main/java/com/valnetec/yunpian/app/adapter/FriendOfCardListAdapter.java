/*
 * Feeds a floating-group expandable list in which each group is a titled set of card entries with
 * its own sort spinner, and each child row has one action button. setCardListGroups swaps in the
 * data and resets each group's remembered spinner choice to item 0. getGroupView and getChildView
 * then bind rows from mCardListGroups. Picking a spinner item records it in mGrp2ItemMap, sorts
 * that group's child list in place and redraws, and the stored index is written back into the
 * spinner each time the header is rebound.
 */
package com.valnetec.yunpian.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.controller.CardManager;
import com.valnetec.yunpian.app.controller.CardManagerCtrl;
import com.valnetec.yunpian.app.controller.InteractionManager;
import com.valnetec.yunpian.app.entity.FriendOfCardListChildEntity;
import com.valnetec.yunpian.app.entity.FriendOfCardListGroup;
import com.valnetec.yunpian.app.fragment.OperListener;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.SortUtil;
import com.valnetec.yunpian.app.view.fgelv.FloatingGroupExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表组件的适配器类
 *
 */
public class FriendOfCardListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private FloatingGroupExpandableListView mFlCardLists;
    private static final String TAG = FriendOfCardListAdapter.class.getSimpleName();
    /**
     * Groups backing the list; a null entry reports zero children, and its header and rows are
     * left unbound.
     */
    private List<FriendOfCardListGroup> mCardListGroups = new ArrayList<FriendOfCardListGroup>();
    /**
     * Maps a group position to the spinner item index last applied to that group; it decides which
     * sort the header shows and lets spinnerItemSelect skip selections that change nothing.
     */
    private Map<Integer, Integer> mGrp2ItemMap = new HashMap<Integer, Integer>();
    /**
     * Stays true until any header is clicked, so until then each header bind expands every group
     * again.
     */
    private boolean isFirstShow = true;
    private InteractionManager mInteractionCon;
    private OperListener mOperListener;

    public FriendOfCardListAdapter(Context context, FloatingGroupExpandableListView flCardLists) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mFlCardLists = flCardLists;
        mInteractionCon = new InteractionManager(context);
    }

    /**
     * Takes the list by reference and seeds one 0 entry per group, e.g. three groups give {0=0,
     * 1=0, 2=0}; keys left from a longer earlier list keep their old values.
     */
    public void setCardListGroups(List<FriendOfCardListGroup> cardListGroups) {
        mCardListGroups = cardListGroups;
        for (int i = 0; i < getGroupCount();i++) {
            mGrp2ItemMap.put(i, 0);
        }
        notifyDataSetChanged();
    }

    public void setOperListener(OperListener operListener) {
        mOperListener = operListener;
    }

    @Override
    public int getGroupCount() {
        return mCardListGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Only the group entry is checked for null; its child list is expected to be non-null.
        return mCardListGroups.get(groupPosition) == null ? 0 : mCardListGroups.get(groupPosition).getChildEntities().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mCardListGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mCardListGroups.get(groupPosition).getChildEntities().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return (long) childPosition;
    }

    /**
     * Ids are plain positions, and a re-sort moves different children under the same child ids, so
     * they are not stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder = null;
        // A recycled header that has no holder tag is inflated fresh, as if it were new.
        if (convertView == null || convertView.getTag() == null){
            convertView = mInflater.inflate(R.layout.listview_item_group, parent, false);
            groupHolder = new GroupHolder();
            groupHolder.groupTv = (TextView)convertView.findViewById(R.id.tvGroupName);
            groupHolder.groupSize = (TextView)convertView.findViewById(R.id.tvGroupSize);
            groupHolder.groupSpinner = (Spinner)convertView.findViewById(R.id.tvSortSpinner);
            groupHolder.groupIndicatorClose = (ImageView) convertView.findViewById(R.id.ivGroupClose);
            groupHolder.groupIndicatorOpen = (ImageView) convertView.findViewById(R.id.ivGroupOpen);
            groupHolder.groupSpinnerArraw = (ImageView)convertView.findViewById(R.id.ivSpinnerArrow);
            // The spinner is tagged with the group position only when the header is first
            // inflated.
            groupHolder.groupSpinner.setTag(groupPosition);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder)convertView.getTag();
        }

        FriendOfCardListGroup cardListGroup = mCardListGroups.get(groupPosition);
        if (cardListGroup != null) {
            // Expanding inside the header bind means groups that arrive with a new list also open
            // expanded, until the first header click clears isFirstShow.
            if(isFirstShow) {
                for (int i = 0; i < getGroupCount(); i++) {
                    mFlCardLists.expandGroup(i);
                }
            }
            String grpName = cardListGroup.getGroupHeadInfo().grpName;
            int num = getChildrenCount(groupPosition);
            groupHolder.groupTv.setText(grpName);
            groupHolder.groupSize.setText("(" + num + ")");
            // The spinner gets a new adapter on every bind, built from the group's spinnerItem
            // array, before the remembered index is restored below.
            initSpinnerAdapter(groupPosition, groupHolder.groupSpinner, grpName);
            if (mGrp2ItemMap.containsKey(groupPosition)) {
                // Restoring the stored index keeps a recycled header showing this group's sort
                // rather than the previous group's. The selection callback that follows sees an
                // unchanged index and returns without sorting again.
                groupHolder.groupSpinner.setSelection(mGrp2ItemMap.get(groupPosition));//设置spinner当前显示项，在下拉时
            }
            // The sort spinner and its arrow show only on expanded groups, and the open and closed
            // indicators are swapped to match.
            if (isExpanded == true) {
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
            // The listener captures isExpanded from this bind, so a click toggles against the
            // state the header was drawn in.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isFirstShow = false;
                    if (isExpanded == true) {
                        mFlCardLists.collapseGroup(groupPosition);
                    } else {
                        mFlCardLists.expandGroup(groupPosition);
                    }
                }
            });
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildHolder childHolder;
        if(convertView == null || convertView.getTag() == null) {
            childHolder = new ChildHolder();
            convertView = mInflater.inflate(R.layout.listview_item_cardlist_child, null);
            childHolder.childName = (TextView)convertView.findViewById(R.id.tvName);
            childHolder.chidHead = (ImageView)convertView.findViewById(R.id.ivUserPhoto);
            childHolder.childCompany = (TextView)convertView.findViewById(R.id.tvCompany);
            childHolder.childPosition = (TextView)convertView.findViewById(R.id.tvJob);
            childHolder.childOper = (Button)convertView.findViewById(R.id.btnOper);
            childHolder.checkBox = (CheckBox)convertView.findViewById(R.id.cbCheck);
            childHolder.mobile = (TextView)convertView.findViewById(R.id.tvPhone);
            childHolder.tvConnections = (TextView) convertView.findViewById(R.id.tvConnections);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder)convertView.getTag();
        }

        FriendOfCardListGroup cardListGroup = mCardListGroups.get(groupPosition);
        if (cardListGroup != null) {
            final FriendOfCardListChildEntity child = cardListGroup.getChildEntities().get(childPosition);
            if (child != null) {
                // The connections label is hidden with INVISIBLE, which keeps its space whether or
                // not the value is shown.
                if (child.getIsShowConnectionValue() == true) {
                    childHolder.tvConnections.setVisibility(View.VISIBLE);//设置人脉值显示隐藏
                    childHolder.tvConnections.setText("人脉值：" + child.getConnetcions());
                } else {
                    childHolder.tvConnections.setVisibility(View.INVISIBLE);//设置人脉值显示隐藏
                }

                childHolder.childOper.setBackgroundColor(mContext.getResources().getColor(R.color.app_primary_color));//设置操作按钮背景色
                // The button label comes from the group's header info, so every row in a group
                // shows the same action text.
                childHolder.childOper.setText(cardListGroup.getGroupHeadInfo().operType);
                childHolder.childName.setText(child.getName());
                childHolder.childCompany.setText(child.getCompany());
                childHolder.childPosition.setText(child.getPosition());
                // The number is always set, but it is shown only for types 1 and 2, the interacted
                // and direct-exchange cases of the button switch below; other types remove the
                // field with GONE.
                childHolder.mobile.setText(child.getMobile());

                //控制手机号显示
                if (child.getType() == 1 || child.getType() == 2) {
                    childHolder.mobile.setVisibility(View.VISIBLE);
                } else {
                    childHolder.mobile.setVisibility(View.GONE);
                }

                CommonUtil.loadImage(childHolder.chidHead, child.getAvatar(), null);


                // The action depends on child.getType(): 1 shows the interaction, 2 records a
                // behavior count and exchanges cards, 3 records a count and fetches the card, and
                // 4 records a count and starts an introduction. Any other type does nothing, and a
                // new CardManagerCtrl is built per click.
                childHolder.childOper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CardManagerCtrl ctrl = new CardManagerCtrl(mContext);
                        switch (child.getType()) {
                            case 1:   //有过互动
                                ctrl.showInteract(mContext, child.getCardId());
                                break;
                            case 2:   //直接交换
                                UserBehaviorCountService.recordUserBehavior(mContext, UserBehaviorTypeConstant.C_FOAF_EXCHANGE);
                                ctrl.exchangeCard(child.getRecommendUserId(), child.getCardId(), child.getName());
                                break;
                            case 3: //取回名片
                                UserBehaviorCountService.recordUserBehavior(mContext, 191);
                                ctrl.fetchCard(child.getCardId());
                                break;
                            case 4: //好友介绍
                                UserBehaviorCountService.recordUserBehavior(mContext, UserBehaviorTypeConstant.C_FOAF_INTRODUCE);
                                ctrl.introduce(mContext, child.getCardId(), child.getRecommendUserId(), child.getAvatar(), child.getName());
                                break;
                        }
                    }
                });

                // Tapping the row outside the button opens the profile for the child's recommend
                // user id through CardManager, with false as the last argument.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CardManager ctrl = new CardManager(mContext);
                        LogUtil.i("userId : " + child.getRecommendUserId());
                        ctrl.showUserInfo(mContext, child.getRecommendUserId(), false);
                    }
                });
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) { //判断组、子控件是否可选择
        // Returning false leaves children disabled as list items, so row taps reach only the
        // listeners set on each child view in getChildView.
        return false;
    }

    //获得spinner下拉选项列表
    private String[] getSortItems(int grpId) {
        // Returns null for a position past the end of the list; otherwise it returns the group's
        // own spinnerItem array, which goes unchanged to the spinner adapter.
        return grpId >= mCardListGroups.size() ? null : mCardListGroups.get(grpId).getGroupHeadInfo().spinnerItem;
    }

    //初始化Group spinner的adapter
    private void initSpinnerAdapter(int grpPosition, Spinner spinner, String groupName) {
        SpinnerGroupAdapter spinnerAdapter = new SpinnerGroupAdapter(mContext, R.layout.layout_group_spinner, getSortItems(grpPosition));
        spinnerAdapter.setDropDownViewResource(R.layout.group_spinner_dropdown_item);
        // Position 0 is set without animation before the new adapter is attached; the selection
        // the user sees is applied later by getGroupView from mGrp2ItemMap.
        spinner.setSelection(0, false);

        spinner.setAdapter(spinnerAdapter);
        // A final copy of the position is captured so the listener reports the group this header
        // was bound for; the listener is replaced on every bind.
        final int grpIndex = grpPosition;
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> spinner, View itemView,
                                       int selectItemId, long rowId) {
                spinnerItemSelect(grpIndex, selectItemId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    //spinner下拉选项选择事件响应方法
    private void spinnerItemSelect(int grpIndex, int selectItemId) {
        // Returns early when the picked index equals the stored one, which filters out the
        // callback the Spinner fires after layout or after getGroupView restores the selection.
        // The map must already hold an entry for the group.
        if (selectItemId == mGrp2ItemMap.get(grpIndex))
            return;
        else {
            if (mGrp2ItemMap.containsKey(grpIndex)) {
                mGrp2ItemMap.put(grpIndex, selectItemId);
            }
            // Example: group 2 stored 0 and the user picks 1, so the map becomes 2=1 and
            // sortFoFCardListWeidhtDown runs on that group's children; picking 0 again runs
            // sortFOFListCharacterUp.
            mGrp2ItemMap.put(grpIndex, selectItemId);
            SortUtil sort = new SortUtil();
            if(selectItemId == 0 ) {
                sort.sortFOFListCharacterUp(mCardListGroups.get(grpIndex).getChildEntities());
            }
            else {
                sort.sortFoFCardListWeidhtDown(mCardListGroups.get(grpIndex).getChildEntities());
            }
            // The sort reorders the group's own list in place, so notifyDataSetChanged is enough
            // to redraw the rows in the new order.
            notifyDataSetChanged();
        }
    }


    /**
     * Caches a child row's views in the row tag so recycled rows skip the findViewById lookups.
     */
    static class ChildHolder {
        ImageView chidHead;
        TextView childName;
        TextView mobile;
        TextView childCompany;
        TextView childPosition;
        TextView tvConnections;
        Button childOper;
        CheckBox checkBox;
    }

    /**
     * Caches a header's views, including the two indicators that getGroupView swaps between
     * expanded and collapsed.
     */
    static class GroupHolder {
        public TextView groupTv, groupSize;
        public Spinner groupSpinner;
        public ImageView groupIndicatorOpen;
        public ImageView groupIndicatorClose;
        public ImageView groupSpinnerArraw;
    }
}
