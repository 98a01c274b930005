/*
 * Backs a flat, alphabetically ordered list of cards that the user can add to a group, and
 * supports fast-scroll lookup of the first card for a letter. setCardData swaps in the list and
 * redraws. Every redraw also calls the ItemSelectCallBack, so the owner hears about each refresh.
 * Each row shows the avatar, name, company, job and optional group name, a letter header at the
 * first card of each initial, and an added or add icon chosen by mIsChecked.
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
import com.valnetec.yunpian.app.activity.iInterface.ItemSelectCallBack;
import com.valnetec.yunpian.app.entity.CardListChildSortEntity;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.List;

public class AddFriendToGroupAdapter extends BaseAdapter implements SectionIndexer {

    private LayoutInflater mInflater;
    private List<CardListChildSortEntity> cardList;
    private Context mContext;
    private ItemSelectCallBack isCb;

    private final static int VIEW_HEADER = 1;
    private final static int VIEW_ITEM = 2;

    public AddFriendToGroupAdapter(Context ctx, ItemSelectCallBack cb){
        mInflater = LayoutInflater.from(ctx);
        mContext = ctx;
        isCb = cb;
    }

    /**
     * Keeps the caller's list by reference, so the caller's own changes appear after the next
     * notifyDataSetChanged.
     */
    public void setCardData(List<CardListChildSortEntity> cardList){
        this.cardList = cardList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before setCardData is called, the list is null and counts as empty.
        return cardList == null ? 0 : cardList.size();
    }

    @Override
    public Object getItem(int position) {
        if(position >= cardList.size()){
            return null;
        }
        return cardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null){
            convertView = mInflater.inflate(R.layout.listview_item_add_friend_to_group, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.ivUserPhoto = (ImageView)convertView.findViewById(R.id.ivUserPhoto);
            viewHolder.iv_add = (ImageView)convertView.findViewById(R.id.iv_add);
            viewHolder.tvHeadName = (TextView)convertView.findViewById(R.id.tvHeadName);
            viewHolder.tvUserName = (TextView)convertView.findViewById(R.id.tvUserName);
            viewHolder.tvCompanyName = (TextView)convertView.findViewById(R.id.tvCompanyName);
            viewHolder.tvUserJob = (TextView)convertView.findViewById(R.id.tvUserJob);
            viewHolder.tvUserGroup = (TextView)convertView.findViewById(R.id.tvUserGroup);

            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        if(position < cardList.size()){
            CardListChildSortEntity info = cardList.get(position);
            CommonUtil.loadAvatar(viewHolder.ivUserPhoto, info.headUrl, info.name);
            viewHolder.tvUserName.setText(info.name == null ? "" : info.name);
            viewHolder.tvCompanyName.setText(info.company == null ? "" : info.company);
            viewHolder.tvUserJob.setText(info.job == null ? "" : info.job);

            // Only a null group name hides the label; an empty string still shows an empty label.
            if(info.groupName == null){
                viewHolder.tvUserGroup.setVisibility(View.GONE);
            }
            else{
                viewHolder.tvUserGroup.setVisibility(View.VISIBLE);
                viewHolder.tvUserGroup.setText(info.groupName);
            }

            int viewType = getViewType(info, position);
            String HeadIndex = "*";
            // Keys of length 0 or 1 fall back to "*"; otherwise the header is the key's first
            // character.
            if (info.sort_key.length() > 1) {
                HeadIndex = info.sort_key.substring(0, 1);
            }

            if (viewType == VIEW_HEADER) {
                viewHolder.tvHeadName.setText(HeadIndex);
                viewHolder.tvHeadName.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvHeadName.setVisibility(View.GONE);
            }

            // The icon reflects mIsChecked on each bind; this adapter only reads the flag.
            if(info.mIsChecked){
                viewHolder.iv_add.setImageResource(R.drawable.icon_added_to_group);
            }
            else{
                viewHolder.iv_add.setImageResource(R.drawable.ic_add_green);
            }
        }

        return convertView;
    }

    /**
     * Marks a header when this card's initial differs from the previous card's initial. For
     * example, the keys "an", "bo" and "bu" give header, header and item. Keys shorter than two
     * characters count as the initial "", so two such keys in a row share one group.
     */
    private int getViewType(CardListChildSortEntity info, int position) {
        String sortKey = info.sort_key;
        String initial = "";
        if(sortKey.length() > 1) {
            initial = sortKey.substring(0, 1);
        }

        String p_initial = "";
        if(position != 0){
            String p_sortKey = cardList.get(position - 1).sort_key;
            if(p_sortKey.length() > 1){
                p_initial = p_sortKey.substring(0, 1);
            }
        }

        if(initial.compareTo(p_initial) != 0){
            return 	VIEW_HEADER;
        }

        return VIEW_ITEM;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if(isCb != null){
            isCb.onItemSelect();
        }
    }

    final class ViewHolder {
        public ImageView ivUserPhoto;
        public ImageView iv_add;
        public TextView tvHeadName;
        public TextView tvUserName;
        public TextView tvCompanyName;
        public TextView tvUserJob;
        public TextView tvUserGroup;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        int pos = -1;
        if(8593 == sectionIndex || 9734 == sectionIndex){
            return pos;
        }
        else if(cardList != null){
            int i = 0;
            for(CardListChildSortEntity item : cardList){
                // Keys shorter than two characters are skipped but still counted in i.
                if(item.sort_key.length() > 1){
                    String ch = item.sort_key.substring(0, 1);
                    if(sectionIndex != ch.charAt(0)){
                        i++;
                        continue;
                    }
                    else{
                        return i;
                    }
                }
                else{
                    i++;
                }
            }
        }

        return pos;
    }

    @Override
    public int getSectionForPosition(int position) {
        return cardList.size();
    }
}
