/*
 * Binds a list of display entities to recycled list rows through a ViewHolder. Each row shows an
 * avatar, or a bitmap of the name's last character, along with name, company, phone and a
 * new-marker. The buttons are set up by entity state. Sync rows get one group button that opens
 * the add-to-group screen for a result. Online rows get save and discard buttons that call into
 * the entity and then redraw the list. The save button's original text colours and background are
 * taken at inflation, so that a recycled row styled for sync can be restored for an online entity.
 */
package com.valnetec.yunpian.app.say_say.details_page.new_friend;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.AddNewFriendToGroupActivity;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.database.new_friends.NewFriendsDb;
import com.valnetec.yunpian.app.say_say.details_page.new_friend.show_entity.ShowEntity;
import com.valnetec.yunpian.app.say_say.details_page.new_friend.show_entity.ShowOnlineEntity;
import com.valnetec.yunpian.app.say_say.details_page.new_friend.show_entity.ShowSyncEntity;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class NewFriendsAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount is 0 until the activity supplies the first list.
     */
    private List<ShowEntity> mShowEntities = new ArrayList<ShowEntity>();
    private Context mContext;
    private NewFriendManager mNewManager;

    private static final String TAG = NewFriendsAdapter.class.getSimpleName();

    private LayoutInflater mInflater;

    public NewFriendsAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mNewManager = new NewFriendManager();
    }

    /**
     * Keeps the given list itself rather than a copy, then asks the ListView to rebind every
     * visible row.
     */
    public void setShowEntities(List<ShowEntity> entities) {
        mShowEntities = entities;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        public ImageView ivUserPhoto;
        public TextView tvUserName;
        public TextView tvCompanyName;
        public TextView tvUserPhone;
        public Button btnRcvCard;
        public Button btnDiscard;
        public ImageView ivNew;
        /**
         * Taken from the freshly inflated button before any row styling, so it holds the layout's
         * own colours.
         */
        public ColorStateList rcvTextColors;
        /**
         * Stored as a ConstantState so each restore can make its own Drawable instead of sharing
         * one instance across rows.
         */
        public Drawable.ConstantState rcvBackground;
    }

    @Override
    public int getCount() {
        return mShowEntities.size();
    }

    @Override
    public Object getItem(int i) {
        return mShowEntities.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;

        // Views are inflated only when the ListView has none to recycle; recycled views bring
        // their holder in the tag.
        if(view == null) {
            view = mInflater.inflate(R.layout.listview_item_radar_exchange_results, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.ivUserPhoto = (ImageView) view.findViewById(R.id.ivUserPhoto);
            viewHolder.tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            viewHolder.tvCompanyName = (TextView) view.findViewById(R.id.tvCompanyName);
            viewHolder.tvUserPhone = (TextView) view.findViewById(R.id.tvUserPhone);
            viewHolder.btnRcvCard = (Button) view.findViewById(R.id.btnRcvCard);
            // Captured here because the sync branch below overwrites this button's colour and
            // background.
            viewHolder.rcvTextColors = viewHolder.btnRcvCard.getTextColors();
            Drawable rcvBg = viewHolder.btnRcvCard.getBackground();
            viewHolder.rcvBackground = rcvBg != null ? rcvBg.getConstantState() : null;
            viewHolder.btnDiscard = (Button) view.findViewById(R.id.btnDiscard);
            viewHolder.ivNew = (ImageView) view.findViewById(R.id.ivRedPoint);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final ShowEntity entity = mShowEntities.get(i);

        final String head_img_url = entity.avatar();

        // A remote avatar is used only when the URL is non-null, at least 5 characters long, and
        // the network is up.
        if(head_img_url != null && head_img_url.length() >=5 && CommonUtil.isNetworkAvailable(mContext,null)) {
            CommonUtil.loadImage(viewHolder.ivUserPhoto,head_img_url,null);
        } else {
            // no usable avatar: draw the last character of the name instead
            String lastName = "无";
            // name() must not be null here. Example: "ABC" has length 3, so substring(2) gives
            // "C"; an empty name keeps the fixed placeholder.
            int nameLen = entity.name().length();
            if(nameLen > 0){
                lastName = entity.name().substring(nameLen - 1);
            }
            Log.d(TAG,"lastName:"+lastName);

            // Draws the chosen character on a 100 by 100 bitmap with the shared head-background
            // colour.
            Bitmap nameBitmap = CommonUtil.convertText2Bitmap(100,100,CommonUtil.COLOR_HEAD_BACKGROUND,lastName);
            viewHolder.ivUserPhoto.setImageBitmap(nameBitmap);
        }

        viewHolder.tvUserName.setText(entity.name());

        // Null values clear the field, so a recycled row never shows the previous entity's text.
        if(entity.company() != null) {
            viewHolder.tvCompanyName.setText(entity.company());
        } else {
            viewHolder.tvCompanyName.setText("");
        }

        if(entity.mobile() != null) {
            viewHolder.tvUserPhone.setText(entity.mobile());
        } else {
            viewHolder.tvUserPhone.setText("");
        }

        // Reset first, because recycled rows may still show the marker from an earlier entity.
        viewHolder.ivNew.setVisibility(View.GONE);
        if(entity.isNew()) {
            viewHolder.ivNew.setVisibility(View.VISIBLE);
        }

        // The sync branch recolours the save button, and the online branch puts back the captured
        // appearance. Both set new listeners on every bind, so the listeners refer to the entity
        // now shown.
        if(NewFriendsDb.SYNC_TYPE == entity.getState()) {
            viewHolder.btnRcvCard.setText(R.string.friend_group);
            viewHolder.btnDiscard.setVisibility(View.GONE);
            viewHolder.btnRcvCard.setTextColor(mContext.getResources().getColor(R.color.white));
            viewHolder.btnRcvCard.setBackgroundColor(mContext.getResources().getColor(R.color.app_primary_color_dark));
            viewHolder.btnRcvCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserBehaviorCountService.recordUserBehavior(mContext, 201);
                    // The cast relies on rows in sync state being ShowSyncEntity instances, as
                    // showList builds them.
                    ShowSyncEntity syncEntity = (ShowSyncEntity) entity;
                    Intent intent = new Intent(mContext, AddNewFriendToGroupActivity.class);
                    intent.putExtra("user_id", syncEntity.getShowUserId());
                    ((NewFriendActivity)mContext).startActivityForResult(intent, NewFriendActivity.REQUEST_CODE);
                    notifyDataSetChanged();
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserBehaviorCountService.recordUserBehavior(mContext, UserBehaviorTypeConstant.S_NEW_FRIEND_INFO);
                    ShowSyncEntity syncEntity = (ShowSyncEntity)entity;
                    syncEntity.onShowClick(mContext);
                    notifyDataSetChanged();
                }
            });

        } else if(NewFriendsDb.ONLINE_TYPE == entity.getState()) {
            // Both buttons are made visible again, because a recycled sync row had the discard
            // button hidden.
            viewHolder.btnRcvCard.setVisibility(View.VISIBLE);
            viewHolder.btnDiscard.setVisibility(View.VISIBLE);

            viewHolder.btnRcvCard.setTextColor(viewHolder.rcvTextColors);
            // newDrawable gives this row its own background instance; with nothing captured, the
            // background is cleared.
            viewHolder.btnRcvCard.setBackgroundDrawable(viewHolder.rcvBackground != null ? viewHolder.rcvBackground.newDrawable() : null);
            viewHolder.btnRcvCard.setText(R.string.oper_save);
            viewHolder.btnDiscard.setText(R.string.oper_discard);

            viewHolder.btnDiscard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowOnlineEntity onlineEntity = (ShowOnlineEntity) entity;
                    // Redraws after the entity handles the click, so rows show any change it made.
                    onlineEntity.onDiscardClick();
                    notifyDataSetChanged();
                }
            });

            viewHolder.btnRcvCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowOnlineEntity onlineEntity = (ShowOnlineEntity) entity;
                    onlineEntity.onAcceptClick();
                    notifyDataSetChanged();
                }
            });
            // A tap on the row opens the entity's details; the list is not redrawn.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowOnlineEntity onlineEntity = (ShowOnlineEntity) entity;
                    onlineEntity.onShowClick(mContext);
                }
            });
        }

        return view;
    }
}
