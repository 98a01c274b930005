/*
 * Lists the results of a radar exchange. setRadarShowEntities swaps in a list of RadarShowEntity
 * items, and getView binds each item into a recycled row with an avatar, name, company and an add
 * button. The avatar is a downloaded image. When no usable URL or network is available, it is
 * instead a 100 by 100 bitmap drawn from the last character of the name. The button gets the
 * active "添加" look only when the category is neither 1 nor 2 and the state is 1; tapping it then
 * opens AddFriendRequestActivity. Tapping the row itself opens CardDetailActivity for the entry's
 * user.
 */
package com.valnetec.yunpian.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.cardexchange.AddFriendRequestActivity;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.entity.RadarShowEntity;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class RadarExchangeDetailAdapter extends BaseAdapter {

    private static final String TAG = RadarExchangeDetailAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Starts empty so no rows show until setRadarShowEntities supplies the caller's list, which is
     * kept by reference.
     */
    private List<RadarShowEntity> mRadarShowEntities = new ArrayList<>();
    private LayoutInflater mInflater;

    public RadarExchangeDetailAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setRadarShowEntities(List<RadarShowEntity> radarShowEntities){
        this.mRadarShowEntities = radarShowEntities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mRadarShowEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return mRadarShowEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_item_radar_exchange_results, viewGroup, false);

            viewHolder = new ViewHolder();
            viewHolder.ivUserPhoto = (RoundedImageView) convertView.findViewById(R.id.ivUserPhoto);
            viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
            viewHolder.tvCompanyName = (TextView) convertView.findViewById(R.id.tvCompanyName);
            viewHolder.btnAdd = (Button) convertView.findViewById(R.id.btnRcvCard);
            // The layout's own button text and background are saved once per inflated row, so
            // every later bind can restore them before deciding whether this entry gets the add
            // look.
            viewHolder.defaultAddText = viewHolder.btnAdd.getText();
            viewHolder.defaultAddBackground = viewHolder.btnAdd.getBackground();

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final RadarShowEntity entity = mRadarShowEntities.get(i);

        // head photo
        String head_img_url = entity.getHeadImgUrl();
        if(head_img_url==null || head_img_url.length()<5 || !CommonUtil.isNetworkAvailable()){
            // just show name photo
            String lastName = "无";
            // Only the last character of the name is drawn, for example "张三" gives "三"; an empty
            // name keeps "无".
            int nameLen = entity.getName().length();
            if( nameLen > 0 ) {
                lastName = entity.getName().substring(nameLen - 1);
            }
            Log.d(TAG, "lastName:" + lastName);
            Bitmap nameBitmap = CommonUtil.convertText2Bitmap(
                    100,
                    100,
                    CommonUtil.COLOR_HEAD_BACKGROUND,
                    lastName);
            viewHolder.ivUserPhoto.setImageBitmap(nameBitmap);
        } else{
            // setup head photo
            CommonUtil.loadImage(viewHolder.ivUserPhoto, head_img_url, null);
        }

        viewHolder.tvUserName.setText(entity.getName());
        String companayStr = entity.getCompanyName();
        if(companayStr!=null)
            viewHolder.tvCompanyName.setText(entity.getCompanyName());
        else
            viewHolder.tvCompanyName.setText("");

        // 处理「添加」按钮
        viewHolder.btnAdd.setText(viewHolder.defaultAddText);
        // The button is reset to the saved defaults and its listener is dropped first, because a
        // recycled row may have shown an active add button for a different entry.
        viewHolder.btnAdd.setBackgroundDrawable(viewHolder.defaultAddBackground);
        viewHolder.btnAdd.setOnClickListener(null);
        // Category 1 or 2 keeps the default button with no listener; any other category gets the
        // add look and listener only when its state is 1, and otherwise also stays at the
        // defaults.
        if ((1 == entity.getCategory())
                || (2 == entity.getCategory())){
            // do nothing
        }else{
            if (entity.getState() == 1) {
                viewHolder.btnAdd.setText("添加");
                viewHolder.btnAdd.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.app_primary_color)));

                viewHolder.btnAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("ARG_TARGET_USER_ID", entity.getUserId());
                        intent.putExtra("ARG_SOURCE_TYPE", 2);
                        intent.setClass(mContext, AddFriendRequestActivity.class);
                        mContext.startActivity(intent);
                    }
                });
            }
        }

        // 设置条目的点击事件
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new listener is set on every bind so it captures the current entity; a
                // recycled row therefore opens the card of the person it now shows.
                Intent intent = new Intent();
                intent.putExtra("user_id", entity.getUserId());
                intent.setClass(mContext, CardDetailActivity.class);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Non-static inner holder; besides the child views, it keeps the layout's original button text
     * and background for the reset done on each bind.
     */
    public final class ViewHolder {
        public RoundedImageView ivUserPhoto;
        public TextView tvUserName;
        public TextView tvCompanyName;
        public Button btnAdd;
        public CharSequence defaultAddText;
        public Drawable defaultAddBackground;
    }
}
