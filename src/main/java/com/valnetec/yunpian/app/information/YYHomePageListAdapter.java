/*
 * Shows a list of articles as large image cards, each with a title, an author and a formatted
 * date. The constructor fixes the image size once from the screen width, and every inflated row
 * uses it. setData swaps in a new list and refreshes the view, while getView reuses recycled rows
 * through a ViewHolder stored in the view tag.
 */
package com.valnetec.yunpian.app.information;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.valnetec.yunpian.app.util.TimeUtil;
import com.valnetec.yunpian.app.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class YYHomePageListAdapter extends BaseAdapter {

    /**
     * Can be null; getCount then reports zero rows.
     */
    private List<InfoInterface.ArticleCategory.ArticleInfo> newsList;
    private Context context;

    /**
     * Shared by all row images: the screen width less 20dp, with height in a 638:350 ratio.
     */
    private LinearLayout.LayoutParams bigImgLayout;

    @Override
    public int getCount() {
        return newsList == null ? 0 : newsList.size();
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the row's own layout params come from the adapter
            // rather than from the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_yynews_homepage, null);
            holder.title = (TextView) convertView.findViewById(R.id.yy_news_home_page_title);
            holder.author = (TextView) convertView.findViewById(R.id.yy_news_home_page_author);
            holder.time = (TextView) convertView.findViewById(R.id.yy_news_home_page_time);
            holder.icon = (RoundImageView) convertView.findViewById(R.id.yy_news_home_page_img);
            // Set only when a row is first created, because recycled rows already carry these
            // params.
            holder.icon.setLayoutParams(bigImgLayout);
            convertView.setTag(holder);
        } else {
            // Recycled rows keep their view references in the tag, which avoids calling
            // findViewById again.
            holder = (ViewHolder) convertView.getTag();
        }
        InfoInterface.ArticleCategory.ArticleInfo articleData = newsList.get(position);
        holder.title.setText(articleData.title);
        holder.time.setText(TimeUtil.getStandardDate(articleData.date));
        holder.author.setText(articleData.author_name);
        // Starts loading the thumbnail with a default image; the same options object as the news
        // list screen is used.
        CommonUtil.loadImageHasLocal(holder.icon, articleData.thumbnail_pic_s, R.drawable.ic_com_image_default, YYNewsListActivity.newsOptions);
        return convertView;
    }

    public void setData(ArrayList<InfoInterface.ArticleCategory.ArticleInfo> articlePageList) {
        // The adapter keeps the given list itself rather than a copy, so later changes to it show
        // up on the next redraw.
        this.newsList = articlePageList;
        notifyDataSetChanged();
    }

    public YYHomePageListAdapter(List<InfoInterface.ArticleCategory.ArticleInfo> newsList, Context context) {
        super();
        this.newsList = newsList;
        this.context = context;
        Point p = DisplayUtil.getScreenMetrics(YunPianApplication.getApplication());
        int big_Width = p.x - DisplayUtil.dip2px(YunPianApplication.getApplication(), 20.0F);
        // For example, a 1080px-wide screen with the 20dp margin at 60px gives a width of 1020 and
        // a height of 1020*350/638 = 559 after integer division.
        bigImgLayout = new LinearLayout.LayoutParams(big_Width, big_Width * 350 / 638);
    }

    public static class ViewHolder {
        TextView title;
        TextView author;
        TextView time;
        RoundImageView icon;
    }
}
