/*
 * Shows news categories in a grid, each cell with a title and a delete icon; clicks on the icon go
 * to the hosting context, which finds the category in the icon's tag.
 */
package com.valnetec.yunpian.app.information;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.entity.NewsCategoryEntity;

import java.util.List;

public class YYNewsChooseAdapter extends BaseAdapter
{
    private List<NewsCategoryEntity> newsList;
    private Context context;

    @Override
    public int getCount()
    {
        // A null list shows an empty grid, so setData may be passed null safely.
        return newsList == null ? 0 : newsList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Cell views are built once and reused through the ViewHolder stored in the tag,
            // avoiding repeated view lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item_yynews_choose, null);
            holder.title = (TextView) convertView.findViewById(R.id.yy_news_choose_title);
            holder.delete = (ImageView) convertView.findViewById(R.id.yy_news_choose_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewsCategoryEntity data = newsList.get(position);
        holder.title.setText(data.title);
        holder.delete.setTag(data);
        // The context must implement View.OnClickListener, or this cast throws ClassCastException.
        holder.delete.setOnClickListener((View.OnClickListener) context);
        return convertView;
    }

    public YYNewsChooseAdapter(List<NewsCategoryEntity> newsList, Context context)
    {
        super();
        this.newsList = newsList;
        this.context = context;
    }
    /**
     * Replaces the list reference, not its contents, and redraws the grid.
     */
    public void setData(List<NewsCategoryEntity> newsList){
        this.newsList = newsList;
        notifyDataSetChanged();
    }


    public static class ViewHolder
    {
        TextView title;
        ImageView delete;
    }
}
