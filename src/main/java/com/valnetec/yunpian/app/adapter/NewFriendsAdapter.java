/*
 * Backs a list of incoming friend requests. setData swaps in a list of NewFriend records, and
 * getView binds each record into a recycled row that holds an avatar, name, company, an accept
 * button and a handled label. Rows whose record is already a friend show the label and mark the
 * record handled; tapping one opens the card detail screen. Other rows show the accept button,
 * which records a behavior and sends an accept request; tapping one of these rows opens the
 * verification screen. Every click handler records a user behavior through
 * UserBehaviorCountService before acting.
 */
package com.valnetec.yunpian.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.activity.newfriends.VerifyNewFriendActivity;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.database.new_friends.NewFriend;
import com.valnetec.yunpian.app.network2.NewFriendRequest;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class NewFriendsAdapter extends BaseAdapter {
    private static final String TAG = NewFriendsAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Starts empty so getCount returns 0 before setData is called.
     */
    private List<NewFriend> mNewFriendList = new ArrayList<>();
    private LayoutInflater mInflater;

    public NewFriendsAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<NewFriend> newFriendList){
        // The caller's list is kept by reference, not copied, so the caller's later changes appear
        // on the next redraw; a null list would make getCount throw.
        this.mNewFriendList = newFriendList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNewFriendList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNewFriendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow a record when the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // holder in the tag, so every field below must be set on each call or the previous
        // record's value would stay visible.
        if (view == null) {
            view = mInflater.inflate(R.layout.listview_item_radar_exchange_results, viewGroup, false);

            viewHolder = new ViewHolder();
            viewHolder.ivUserPhoto = (RoundedImageView) view.findViewById(R.id.ivUserPhoto);
            viewHolder.tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            viewHolder.tvCompanyName = (TextView) view.findViewById(R.id.tvCompanyName);
            viewHolder.btnRcvCard = (Button) view.findViewById(R.id.btnRcvCard);
            viewHolder.tvAgree = (TextView) view.findViewById(R.id.tvAgree);

            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }

        final NewFriend newFriend = mNewFriendList.get(position);

        // head photo
        String head_img_url = newFriend.getAvatar();
        // Falls back to a name-based avatar, with a null URL passed to loadAvatar, when the URL is
        // null, shorter than 5 characters (for example "" or "abc"), or the network is
        // unavailable; only otherwise is the URL loaded.
        if(head_img_url==null || head_img_url.length()<5 || !CommonUtil.isNetworkAvailable()){
            // just show name photo
            CommonUtil.loadAvatar(viewHolder.ivUserPhoto, null, newFriend.getName());
        } else{
            // setup head photo
            CommonUtil.loadImage(viewHolder.ivUserPhoto, head_img_url, null);
        }

        viewHolder.tvUserName.setText(newFriend.getName());
        // A null company becomes "" so a reused row does not keep the previous person's company.
        String companayStr = newFriend.getCompany();
        if(companayStr!=null)
            viewHolder.tvCompanyName.setText(newFriend.getCompany());
        else
            viewHolder.tvCompanyName.setText("");

        // For friend rows the handled status is written for the sender's uid every time the row is
        // bound, not only the first time.
        if (newFriend.ismIsFriend()){
            // yes是好友
            NewFriend.updateStatus(newFriend.getFrom_uid(),NewFriend.STATUS_HANDLED);
            // The accept button is GONE here, so any listener left on it from a recycled row
            // cannot be clicked.
            viewHolder.btnRcvCard.setVisibility(View.GONE);
            viewHolder.tvAgree.setVisibility(View.VISIBLE);
            //设置点击事件
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 统计查看名片雷达名片信息
                    UserBehaviorCountService.recordUserBehavior(mContext, UserBehaviorTypeConstant.S_NEW_FRIEND_INFO);

                    Intent intent = new Intent(mContext, CardDetailActivity.class);
                    intent.putExtra("user_id", newFriend.getFrom_uid());
                    mContext.startActivity(intent);
                }
            });

        }
        else{
            // Both visibilities are set in each branch because a recycled view may come from a row
            // of the other kind.
            viewHolder.btnRcvCard.setVisibility(View.VISIBLE);
            viewHolder.tvAgree.setVisibility(View.GONE);
            viewHolder.btnRcvCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 同意好友请求

                    // 统计用户行为
                    UserBehaviorCountService.recordUserBehavior(mContext, 201);

                    // The accept request is keyed by the record's _id, not the sender's uid;
                    // notifyDataSetChanged only redraws from the current list, which this adapter
                    // replaces only in setData.
                    NewFriendRequest.addFriendProc(newFriend.get_id(), "addNewFriendToGroup");
                    notifyDataSetChanged();
                }
            });
            //设置点击事件
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 验证

                    // 统计用户行为
                    UserBehaviorCountService.recordUserBehavior(mContext, UserBehaviorTypeConstant.S_NEW_FRIEND_INFO);

                    // The verification screen gets the sender's uid, the request word and the
                    // record _id, the same id the accept button sends.
                    Intent intent = new Intent(mContext, VerifyNewFriendActivity.class);
                    intent.putExtra("user_id", newFriend.getFrom_uid());
                    intent.putExtra("word", newFriend.getWord());
                    intent.putExtra("id", newFriend.get_id());
                    mContext.startActivity(intent);
                }
            });
        }

        return view;
    }

    /**
     * Static holder caching the row's child views so findViewById runs only once per inflated row.
     */
    static class ViewHolder {
        public RoundedImageView ivUserPhoto;
        public TextView tvUserName;
        public TextView tvCompanyName;
        public Button btnRcvCard;
        /*已处理*/
        public TextView tvAgree;
    }
}
