/*
 * Shows a list of second-degree friends. setData swaps in a list of ResponseBean.FriendLite
 * entries, and getView binds each entry into a recycled row with an avatar, name and company. The
 * avatar is loaded from the entry's URL only when that URL is at least 5 characters long and the
 * network is available. Otherwise it is built from the name alone.
 */
package com.valnetec.yunpian.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

/**
 * Function:二度好友列表的适配器
 */
public class SecondFriendListAdapter extends BaseAdapter {
    private static final String TAG = SecondFriendListAdapter.class.getSimpleName();

    private Context mContext;

    /**
     * Starts empty; setData keeps the caller's list by reference rather than copying it.
     */
    private ArrayList<ResponseBean.FriendLite> flSecondList = new ArrayList<ResponseBean.FriendLite>();

    // 填装
    private LayoutInflater mInflater;

    public SecondFriendListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    // 设置数据并通知适配器
    public void setData(ArrayList<ResponseBean.FriendLite> secondList) {
        this.flSecondList = secondList;
        notifyDataSetChanged();
    }



    @Override
    public int getCount() {
        // Logs at error level on every call, and the list view calls this on each layout pass.
        Log.e(TAG, "flSecondList.size()=" + flSecondList.size());
        return flSecondList.size();
    }

    @Override
    public Object getItem(int position) {
        return flSecondList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 优化后的不需要每次都重新计算，用事先封装好的ViewHolder类（避免重复调用findViewById、setTag()）
        ViewHolder viewHolder = null;
        // New rows inflate and cache their child views; recycled rows reuse the holder from the
        // tag, so each field below is set on every bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_item_second_friend, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.ivUserPhoto = (RoundedImageView) convertView.findViewById(R.id.ivUserPhoto);
            viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
            viewHolder.tvCompanyName = (TextView) convertView.findViewById(R.id.tvCompanyName);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // put data
        ResponseBean.FriendLite secondFriend = flSecondList.get(position);
        // 处理头像
        if(secondFriend.avatar==null || secondFriend.avatar.length()<5 || !CommonUtil.isNetworkAvailable()){
            // just show name photo
            CommonUtil.loadAvatar(viewHolder.ivUserPhoto, null, secondFriend.name);
        } else{
            // setup head photo
            CommonUtil.loadImage(viewHolder.ivUserPhoto, secondFriend.avatar, null);
        }
        // 名字
        viewHolder.tvUserName.setText(secondFriend.name);
        // 公司
        if(secondFriend.company != null){
            // A null company is shown as "" so a reused row does not keep the previous friend's
            // company.
            viewHolder.tvCompanyName.setText(secondFriend.company);
        }else{
            viewHolder.tvCompanyName.setText("");
        }

        return convertView;
    }

    /**
     * Static holder for the three child views, looked up once per inflated row.
     */
    static class ViewHolder {
        public RoundedImageView ivUserPhoto;
        public TextView tvUserName;
        public TextView tvCompanyName;
    }
}
