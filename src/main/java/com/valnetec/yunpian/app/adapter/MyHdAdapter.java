/*
 * Lists PublishJoinHdActivityInfo activities with title, highlights, start time and primary image.
 * The list comes from the constructor or from setData, which also refreshes the view. Each row
 * caches its views in a ViewHolder tag.
 */
package com.valnetec.yunpian.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.entity.PublishJoinHdActivityInfo;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.view.RoundImageView;

import java.util.List;

public class MyHdAdapter extends BaseAdapter {
    private Context context;
    private List<PublishJoinHdActivityInfo> myHdList;

    @Override
    public int getCount() {
        return myHdList == null ? 0 : myHdList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflates with no parent, so the item layout's root layout parameters are not applied.
        // The holder is built once for each newly inflated row.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_my_hd, null);
            holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.point = (TextView) convertView.findViewById(R.id.tvPoint);
            holder.time = (TextView) convertView.findViewById(R.id.tvTime);
            holder.icon = (RoundImageView) convertView.findViewById(R.id.ivImg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows read their entity by position. This is reached only when getCount is above zero,
        // which means the list is non-null.
        PublishJoinHdActivityInfo pjHdData = myHdList.get(position);
        holder.title.setText(pjHdData.title);
        String start_time = pjHdData.start_time;
        holder.time.setText("活动时间:" + start_time);
        holder.point.setText("亮点:" + pjHdData.highlights);
        // Passes null as the name, so the avatar loader gets only the image URL.
        CommonUtil.loadAvatar(holder.icon, pjHdData.primary_image, null);
        return convertView;
    }

    public static class ViewHolder {
        TextView title;
        TextView point;
        TextView time;
        RoundImageView icon;
    }

    public void setData(List<PublishJoinHdActivityInfo> hdList) {
        this.myHdList = hdList;
        notifyDataSetChanged();
    }

    /**
     * Stores the given list without copying and does not refresh. The context is kept for
     * inflating rows later.
     */
    public MyHdAdapter(List<PublishJoinHdActivityInfo> newsList, Context context) {
        this.myHdList = newsList;
        this.context = context;
    }
}
