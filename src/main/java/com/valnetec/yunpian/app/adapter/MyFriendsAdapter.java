/*
 * Shows friend entries in a ListView, grouped under headers by the first character of each entry's
 * sort key. It also serves an alphabet index through SectionIndexer. The data arrives through
 * setMyFriendEntities, and until then the list is null and the count is zero. getViewType compares
 * each row's first key character with the row above to decide whether a header is drawn, so one
 * header per letter appears only when the list is ordered by sort key. getPositionForSection scans
 * the same list for the first key starting with a given character code. A row tap opens that
 * user's details through CardManager.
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
import com.valnetec.yunpian.app.controller.CardManager;
import com.valnetec.yunpian.app.entity.MyFriendEntity;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;

import java.util.List;

public class MyFriendsAdapter extends BaseAdapter implements SectionIndexer {
    private LayoutInflater mInflater;
    private List<MyFriendEntity> myFriendEntities;
    private Context mContext;
    /**
     * Only SHOW_COMMON_FRINEDS hides the label; any other value shows a label chosen by the
     * entity's category.
     */
    private int mShowCategory; // 3：甩牌共同好友 4.共享的名片
    private CardManager mCardManagerCtrl;
    /**
     * These values are used only inside getViewType and getView to show or hide the header text;
     * every row inflates the same layout.
     */
    private static final int VIEW_HEADER = 1;
    private static final int VIEW_ITEM = 2;
    public static final int SHOW_COMMON_FRINEDS = 3;//是否显示共同好友
    public static final int SHOW_HOLD_MY_CARDS = 4;//显示共享的名片列表项

    public MyFriendsAdapter(Context context, int showType) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mShowCategory = showType;
        mCardManagerCtrl = new CardManager(mContext);
    }

    /**
     * The reference is stored as given and the rows are redrawn at once; passing null makes
     * getCount return zero.
     */
    public void setMyFriendEntities(List<MyFriendEntity> myFriendEntities) {
        this.myFriendEntities = myFriendEntities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (myFriendEntities == null) ? 0 : myFriendEntities.size();
    }

    @Override
    public Object getItem(int position) {

        // Positions past the end give null, but a null list here throws, unlike getCount.
        return position >= myFriendEntities.size() ? null : myFriendEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_item_my_friends, parent, false);
            holder = new ViewHolder();
            holder.ivUserPhoto = (ImageView) convertView.findViewById(R.id.ivUserPhoto);
            holder.tvHeadName = (TextView) convertView.findViewById(R.id.tvHeadName);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
            holder.tvCompanyName = (TextView) convertView.findViewById(R.id.tvCompanyName);
            holder.tvJobName = (TextView) convertView.findViewById(R.id.tvJob);
            holder.tvUserPhone = (TextView) convertView.findViewById(R.id.tvUserPhone);
            holder.tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
            holder.tvConnections = (TextView) convertView.findViewById(R.id.tvConnections);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MyFriendEntity entity ;
        // Rows past the end of the list are returned without binding, keeping whatever the
        // recycled view showed.
        if (position < myFriendEntities.size()){
            entity = myFriendEntities.get(position);
        }else{
            return convertView;
        }

        int imgWidth = DisplayUtil.dip2px(mContext, 50);
        int imgHeight = DisplayUtil.dip2px(mContext, 50);
        CommonUtil.loadImage(holder.ivUserPhoto, entity.getUserPhoto(), null, imgWidth, imgHeight);
        holder.tvUserName.setText(entity.getName() == null ? "" : entity.getName());
        holder.tvCompanyName.setText(entity.getCompany() == null ? "" : entity.getCompany());
        holder.tvJobName.setText(entity.getPosition() == null ? "" : entity.getPosition());
        holder.tvUserPhone.setText(entity.getMobile() == null ? "" : entity.getMobile());
        // The weight is appended to the fixed prefix as text, for example 12 gives the prefix
        // followed by "12".
        holder.tvConnections.setText("人脉值：" + entity.getWeight());

        int viewType = getViewType(entity, position);
        // The header letter is the first character only when the key is longer than one character:
        // "wang" gives "w", while "w" or "" gives "*".
        String strSortKey = "*";
        if (entity.getSortKey().length() > 1) {
            strSortKey = entity.getSortKey().substring(0, 1);
        }

        // A header appears on the first row of each group and is hidden on the rest, because
        // recycled rows may carry a visible header.
        if (viewType == VIEW_HEADER) {
            holder.tvHeadName.setText(strSortKey);
            holder.tvHeadName.setVisibility(View.VISIBLE);
        } else {
            holder.tvHeadName.setVisibility(View.GONE);
        }

        if (mShowCategory == SHOW_COMMON_FRINEDS) {
            holder.tvLabel.setVisibility(View.GONE);
        } else {
            // Category 1 gets the mutual-hold label and colours, and every other category value
            // gets the hold-my-card style.
            if (entity.getCategory() == 1) {
                holder.tvLabel.setText(mContext.getString(R.string.label_hold_card_each_other));
                holder.tvLabel.setTextColor(mContext.getResources().getColor(R.color.hold_card_eachother_font));
                holder.tvLabel.setBackgroundResource(R.drawable.bg_hold_card_eachother);
            } else {
                holder.tvLabel.setText(mContext.getString(R.string.label_hold_my_card));
                holder.tvLabel.setTextColor(mContext.getResources().getColor(R.color.hold_my_card_font));
                holder.tvLabel.setBackgroundResource(R.drawable.bg_hold_my_card);
            }
        }

        // Rebound on each bind; the final entity makes a tap open the user shown in this row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCardManagerCtrl.showUserInfo(mContext, entity.getUserId(), false);
            }
        });

        return convertView;
    }

    /**
     * Each first character is taken only from keys longer than one character, otherwise it is "".
     * For example, "li" after "lu" gives VIEW_ITEM, and "wang" after "lu" gives VIEW_HEADER. Row 0
     * compares against "", so a first key of one character or less yields VIEW_ITEM and no header.
     */
    private int getViewType(MyFriendEntity entity, int position) {
        String sortKey = entity.getSortKey();
        String strFirstKey = "";
        if (sortKey.length() > 1) {
            strFirstKey = sortKey.substring(0, 1);
        }

        String strPreFirstKey = "";
        if (position != 0) {
            String preSortKey = myFriendEntities.get(position - 1).getSortKey();
            if (preSortKey.length() > 1) {
                strPreFirstKey = preSortKey.substring(0, 1);
            }
        }

        return (strFirstKey.compareTo(strPreFirstKey) == 0) ? VIEW_ITEM : VIEW_HEADER;
    }

    final class ViewHolder {
        public ImageView ivUserPhoto;
        public TextView tvHeadName;
        public TextView tvUserName;
        public TextView tvCompanyName;
        public TextView tvJobName;
        public TextView tvUserPhone;
        public TextView tvLabel;
        public TextView tvConnections;
    }

    @Override
    public Object[] getSections() {
        // An empty array is returned, so the list supplies no section labels of its own.
        return new Object[0];
    }
    @Override
    public int getPositionForSection(int sectionIndex) {
        // These two index values return -1 at once without scanning the list.
        if (8593 == sectionIndex || 9734 == sectionIndex) {
            return -1;
        }

        // 根据字母索引切换列表项
        int pos = 0;
        String strSortKey;
        // sectionIndex is compared with the character code of each first key, for example 66
        // matches a key starting with "B". The comparison is case-sensitive, and the first match
        // wins. Keys of one character or less never match but are still counted in pos.
        for (MyFriendEntity entity : myFriendEntities) {
            if (entity.getSortKey().length() > 1) {
                strSortKey = entity.getSortKey().substring(0, 1);
                if (sectionIndex == strSortKey.charAt(0)) {
                    return pos;
                }
            }
            ++pos;
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The list size is returned for every position, regardless of the argument.
        return myFriendEntities.size();
    }
}
