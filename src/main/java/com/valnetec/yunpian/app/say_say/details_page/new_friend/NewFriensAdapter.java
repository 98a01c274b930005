/*
 * Feeds a list of new-friend entries into row views, reusing inflated rows through a ViewHolder
 * kept in each row's tag. Each row shows an avatar (a remote image, or a letter drawn from the
 * name), the name, company, phone and a red dot for new entries. The entity's state picks the
 * buttons: SYNC_TYPE rows get a single show button, and ONLINE_TYPE rows get save and discard
 * buttons plus a row click. Each click delegates to the entity cast to ShowSyncEntity or
 * ShowOnlineEntity, then calls notifyDataSetChanged so the rows redraw from the changed entities.
 */
package com.valnetec.yunpian.app.say_say.details_page.new_friend;

import android.content.Context;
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
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.database.new_friends.NewFriendsDb;
import com.valnetec.yunpian.app.say_say.details_page.new_friend.show_entity.ShowEntity;
import com.valnetec.yunpian.app.say_say.details_page.new_friend.show_entity.ShowOnlineEntity;
import com.valnetec.yunpian.app.say_say.details_page.new_friend.show_entity.ShowSyncEntity;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 新朋友列表adapter
 */
public class NewFriensAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Starts empty so getCount returns 0 before setShowEntities is called.
     */
    private List<ShowEntity> mShowEntities = new ArrayList<>();

    private NewFriendManager mNewManager;


    /**
     * Built once per inflated row and stored as the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    static class ViewHolder{
        public ImageView ivUserPhoto;
        public TextView tvUserName;
        public TextView tvCompanyName;
        public TextView tvUserPhone;
        public Button btnRcvCard;
        public Button btnDiscard;

        public ImageView ivNew;

        /**
         * The save button's original text colors and background, captured when the row is
         * inflated; ONLINE_TYPE rows restore them after a SYNC_TYPE row has overwritten them with
         * fixed colors.
         */
        public ColorStateList rcvTextColors;
        public Drawable.ConstantState rcvBackground;

    }

    private static final String TAG = NewFriensAdapter.class.getSimpleName();

    public NewFriensAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mNewManager = new NewFriendManager();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes to it
     * show up on the next redraw.
     */
    public void setShowEntities(List<ShowEntity> mShowEntities) {
        this.mShowEntities = mShowEntities;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mShowEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return mShowEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // holder built; otherwise the holder comes from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.listview_item_radar_exchange_results, parent,
                    false);
            holder = new ViewHolder();
            holder.ivUserPhoto = (ImageView) convertView.findViewById(R.id.ivUserPhoto);

            holder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
            holder.tvCompanyName = (TextView) convertView.findViewById(R.id.tvCompanyName);
            holder.tvUserPhone = (TextView) convertView.findViewById(R.id.tvUserPhone);
            holder.btnRcvCard = (Button) convertView.findViewById(R.id.btnRcvCard);
            holder.btnDiscard = (Button) convertView.findViewById(R.id.btnDiscard);
            holder.ivNew = (ImageView) convertView.findViewById(R.id.ivRedPoint);
            holder.rcvTextColors = holder.btnRcvCard.getTextColors();
            Drawable rcvBg = holder.btnRcvCard.getBackground();
            // A ConstantState is stored instead of the Drawable so each restore can create a
            // separate drawable instance for its own button.
            holder.rcvBackground = rcvBg != null ? rcvBg.getConstantState() : null;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ShowEntity entity = mShowEntities.get(position);
        // 显示图像
        String head_img_url = entity.avatar();
        // The remote image is used only if the URL is non-null, has at least 5 characters and the
        // network is available; otherwise a 100x100 bitmap is drawn from text.
        if (head_img_url != null && head_img_url.length() >= 5 && CommonUtil.isNetworkAvailable(mContext,null)){
            CommonUtil.loadImage(holder.ivUserPhoto, head_img_url,null);
        } else {
            String lastName = "无";
            int nameLen = entity.name().length();
            // Takes the last character of the name, e.g. a two-character name gives its second
            // character; an empty name keeps the fallback character.
            if (nameLen > 0) {
                lastName = entity.name().substring(nameLen - 1);
            }
            Log.d(TAG, "lastName:" + lastName);
            Bitmap bmp = CommonUtil.convertText2Bitmap(100, 100,
                    CommonUtil.COLOR_HEAD_BACKGROUND,
                    lastName);
            holder.ivUserPhoto.setImageBitmap(bmp);
        }

        // 显示文字
        holder.tvUserName.setText(entity.name());
        if (entity.company() != null) {
            holder.tvCompanyName.setText(entity.company());
        } else {
            holder.tvCompanyName.setText("");
        }

        if (entity.mobile() != null) {
            holder.tvUserPhone.setText(entity.mobile());
        }else {
            holder.tvUserPhone.setText("");
        }

        // 新的数据显示小红点
        holder.ivNew.setVisibility(View.GONE);
        if (entity.isNew()){
            holder.ivNew.setVisibility(View.VISIBLE);
        }

        // The cast in each click handler depends on the state matching the subclass: SYNC_TYPE
        // must be a ShowSyncEntity and ONLINE_TYPE a ShowOnlineEntity.
        if (NewFriendsDb.SYNC_TYPE == entity.getState()) {
            holder.btnRcvCard.setText(R.string.remark_show);
            holder.btnDiscard.setVisibility(View.GONE);
            holder.btnRcvCard.setTextColor(mContext.getResources().getColor(R.color.app_primary_color_dark));
            holder.btnRcvCard.setBackgroundColor(mContext.getResources().getColor(R.color.app_primary_color_background));
            holder.btnRcvCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserBehaviorCountService.recordUserBehavior(mContext, UserBehaviorTypeConstant.S_NEW_FRIEND_INFO);
                    // `entity` is the final local captured for this position, so the handler acts
                    // on the entity bound when the row was last drawn.
                    ShowSyncEntity entity1 = (ShowSyncEntity) entity;
                    entity1.onShowClick(mContext);

                    // Redraws all visible rows so state changed by the click, such as the new
                    // flag, is reflected.
                    NewFriensAdapter.this.notifyDataSetChanged();
                }
            });
            // 复用的行不保留上一条数据的点击事件
            convertView.setOnClickListener(null);
        } else if (NewFriendsDb.ONLINE_TYPE == entity.getState()) {
            holder.btnRcvCard.setVisibility(View.VISIBLE);
            holder.btnDiscard.setVisibility(View.VISIBLE);
            holder.btnRcvCard.setText(R.string.oper_save);
            holder.btnRcvCard.setTextColor(holder.rcvTextColors);
            // newDrawable gives this button its own copy of the original background, replacing the
            // flat color a SYNC_TYPE row may have set on the recycled button.
            holder.btnRcvCard.setBackgroundDrawable(holder.rcvBackground != null ? holder.rcvBackground.newDrawable() : null);
            holder.btnDiscard.setText(R.string.oper_discard);
            holder.btnDiscard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowOnlineEntity entity1 = (ShowOnlineEntity) entity;
                    entity1.onDiscardClick();

                    NewFriensAdapter.this.notifyDataSetChanged();
                }
            });
            holder.btnRcvCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowOnlineEntity entity1 = (ShowOnlineEntity) entity;
                    // 作记录中点击了接收按钮
                    entity1.onAcceptClick();

                    NewFriensAdapter.this.notifyDataSetChanged();

                }
            });

            // Only ONLINE_TYPE rows respond to a click on the whole row; SYNC_TYPE rows clear this
            // listener.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowOnlineEntity entity1 = (ShowOnlineEntity) entity;
                    // 作记录中点击了名片信息
                    entity1.onShowClick(mContext);
                }
            });
        }

        return convertView;
    }
}
