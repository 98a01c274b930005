/*
 * Fills a grid of news categories, and each cell shows a title, an icon and a subscribe control.
 * Cells are reused through a ViewHolder. On every bind the subscribe view is tagged with its
 * category and its clicks go to the hosting context. The icon is looked up by resource name from
 * the category id, and a default image is shown when no such drawable exists.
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
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.entity.NewsCategoryEntity;

import java.util.List;

public class YYNewsRemainAdapter extends BaseAdapter {
	private List<NewsCategoryEntity> newsList;
	private Context context;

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
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item_yynews_remain, null);

			holder.title = (TextView) convertView.findViewById(R.id.yy_news_remain_title);
			holder.icon = (ImageView) convertView.findViewById(R.id.yy_news_remain_icon);
			holder.subscribe = (TextView) convertView.findViewById(R.id.yy_news_remain_sub);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsCategoryEntity data = newsList.get(position);
		holder.title.setText(data.title);
		holder.subscribe.setTag(data);
		// The cast throws ClassCastException unless the constructor's context implements
		// View.OnClickListener; that listener tells cells apart by the tag set above.
		holder.subscribe.setOnClickListener((View.OnClickListener) context);

		// getIdentifier returns 0 when no drawable has that name; a category with id 12, for
		// example, looks for the drawable subscribe_12.
		int iconId = context.getResources().getIdentifier("subscribe_" + data.id, "drawable",
				YunPianApplication.getApplication().getPackageName());
		if (iconId != 0) {
			holder.icon.setImageResource(iconId);
		} else {
			holder.icon.setImageResource(R.drawable.default_image);
		}
		return convertView;
	}

	public static class ViewHolder {
		TextView title;
		ImageView icon;
		TextView subscribe;
	}

	public YYNewsRemainAdapter(List<NewsCategoryEntity> newsList, Context context) {
		this.newsList = newsList;
		this.context = context;
	}

	public void setData(List<NewsCategoryEntity> newsList) {
		this.newsList = newsList;
		notifyDataSetChanged();
	}

}
