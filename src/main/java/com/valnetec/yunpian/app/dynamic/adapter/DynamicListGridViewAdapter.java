/*
 * Supplies the image grid of a post: each cell loads one URL from the list. Tapping a cell opens
 * the image browser at that cell's index, with the whole URL list. When the grid sits inside the
 * details activity, the tap is also logged as a user behaviour event.
 */
package com.valnetec.yunpian.app.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.dynamic.DynamicDetailActivity;
import com.valnetec.yunpian.app.dynamic.DynamicImageBrowseActivity;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/** 动态列表GridView数据适配器 */
public class DynamicListGridViewAdapter extends BaseAdapter {

    /**
     * Image URLs, one per cell. The list must be non-null, since getCount reads its size directly.
     * It must also be an ArrayList, for the click handler's cast.
     */
    private List<String> mstringUrl;

    public DynamicListGridViewAdapter(List<String> stringUrl) {
        mstringUrl = stringUrl;
    }

    @Override
    public int getCount() {
        return mstringUrl.size();
    }

    @Override
    public Object getItem(int position) {
        return mstringUrl.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(List<String> stringUrl) {
        mstringUrl = stringUrl;
        // Unlike the other adapters' setData methods, this one redraws the grid immediately.
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup viewGroup) {
        DynamicListGridViewItemHodler hodler;
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dynamic_list_gridview_item, viewGroup, false);
            hodler = new DynamicListGridViewItemHodler();
            hodler.imageView = (ImageView) convertView.findViewById(R.id.icon_iv);
            convertView.setTag(hodler);
        } else {
            hodler = (DynamicListGridViewItemHodler) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(mstringUrl.get(position), hodler.imageView);
        // A fresh listener is set on every bind, capturing this call's position and parent, so a
        // recycled cell opens the index it now shows.
        hodler.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // putStringArrayListExtra needs an ArrayList, so the field is cast; any other List
                // implementation would throw ClassCastException here.
                ArrayList<String> temp_stringUrl = (ArrayList<String>) mstringUrl;
                Intent intent = new Intent(viewGroup.getContext(), DynamicImageBrowseActivity.class);
                intent.putExtra("position", position);
                intent.putStringArrayListExtra("images", temp_stringUrl);
                viewGroup.getContext().startActivity(intent);
                // Logged after the browser is started.
                addUserBehavior(viewGroup.getContext());
            }
        });
        return convertView;
    }

    static class DynamicListGridViewItemHodler {
        ImageView imageView;
    }

    /***  用户行为打点*/
    private void addUserBehavior(Context context) {
        // Only taps made while the context is DynamicDetailActivity are counted; grids on other
        // screens record nothing.
        if (context instanceof DynamicDetailActivity) {
            UserBehaviorCountService.recordUserBehavior(context, UserBehaviorTypeConstant.DYN_DETAIL_PIC_CLICK);
        }
    }
}
