/*
 * Binds a list of news digests to rows that each show up to five article slots and a
 * weekday-and-time label. getView reuses inflated rows through a ViewHolder, fills the five small
 * slots with addData, and labels the row with getWeekStr of the entry's create_time. Each visible
 * slot carries its article as its view tag, so the single shared newsClickListener can open that
 * article's page. The big image's size is computed once in the constructor from the screen width
 * and is applied only when a row is first inflated.
 */
package com.valnetec.yunpian.app.information;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.WebViewActivity;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.entity.NewsDataEntity;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class YYNewsListAdapter extends BaseAdapter {
	private List<NewsDataEntity> newsList;
	private Context context;
	private LinearLayout.LayoutParams bigImgLayout;
	/**
	 * Shared by every adapter instance; getWeekStr uses it to append the hour and minute in
	 * 24-hour form.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("HH:mm");


	@Override
	public int getCount() {
		// A null list shows an empty list until setData supplies one.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_yynewslist, null);

			holder.date = (TextView) convertView.findViewById(R.id.yy_news_list_date);
			holder.bigImg = (ImageView) convertView.findViewById(R.id.yy_news_list_big_img);
			holder.lin0 = (LinearLayout) convertView.findViewById(R.id.yy_news_list_small_lin0);
			holder.lin1 = (LinearLayout) convertView.findViewById(R.id.yy_news_list_small_lin1);
			holder.lin2 = (LinearLayout) convertView.findViewById(R.id.yy_news_list_small_lin2);
			holder.lin3 = (LinearLayout) convertView.findViewById(R.id.yy_news_list_small_lin3);
			holder.lin4 = (LinearLayout) convertView.findViewById(R.id.yy_news_list_small_lin4);

			// Only newly inflated rows get the size; recycled rows already carry it.
			holder.bigImg.setLayoutParams(bigImgLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each entry must hold at least five articles, because slots 0 to 4 are read without a
		// size check; a null article hides its slot.
		NewsDataEntity data = newsList.get(position);
		addData(holder.lin0, data.newsList.get(0));
		addData(holder.lin1, data.newsList.get(1));
		addData(holder.lin2, data.newsList.get(2));
		addData(holder.lin3, data.newsList.get(3));
		addData(holder.lin4, data.newsList.get(4));
		holder.date.setText(getWeekStr(data.create_time));

		return convertView;
	}

	public static class ViewHolder {
		ImageView bigImg;
		TextView date;
		LinearLayout lin0;
		LinearLayout lin1;
		LinearLayout lin2;
		LinearLayout lin3;
		LinearLayout lin4;
	}

	public YYNewsListAdapter(Context context, List<NewsDataEntity> newsList) {
		Point p = DisplayUtil.getScreenMetrics(YunPianApplication.getApplication());
		int big_Width = p.x - DisplayUtil.dip2px(YunPianApplication.getApplication(), 56);
		// Width is the screen width minus 56dp, and height keeps a 638:350 ratio with integer
		// division; if the screen is 1080px and dip2px gives 168px for 56dp, the width is 912 and
		// the height is 912 * 350 / 638 = 500.
		bigImgLayout = new LinearLayout.LayoutParams(big_Width, big_Width * 350 / 638);

		this.newsList = newsList;
		this.context = context;
	}

	public void setData(List<NewsDataEntity> newsList) {
		this.newsList = newsList;
		notifyDataSetChanged();
	}

	private void addData(LinearLayout lin, InfoInterface.ArticleCategory.ArticleInfo data) {
		if (data == null) {
			lin.setVisibility(View.GONE);
		} else {
			lin.setVisibility(View.VISIBLE);
			// newsClickListener reads this tag back, so a recycled slot opens whichever article
			// was bound to it last.
			lin.setTag(data);
			lin.setOnClickListener(newsClickListener);

			// Only direct children are filled: each TextView gets the title and each ImageView the
			// thumbnail, with a default drawable passed to the loader.
			for (int i = 0; i < lin.getChildCount(); i++) {
				View childView = lin.getChildAt(i);
				if (childView instanceof TextView) {
					((TextView) childView).setText(data.title);
				} else if (childView instanceof ImageView) {
					CommonUtil.loadImage((ImageView) childView, data.thumbnail_pic_s,
							R.drawable.ic_com_image_default, YYNewsListActivity.newsOptions);
				}
			}
		}
	}

	View.OnClickListener newsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			InfoInterface.ArticleCategory.ArticleInfo info = (InfoInterface.ArticleCategory.ArticleInfo) v.getTag();
			// Passes both the url and the whole article to NewsWebViewActivity under
			// WebViewActivity's keys.
			Intent intent = new Intent(context, NewsWebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(WebViewActivity.ARTICLE_URL, info.url);
			bundle.putSerializable(WebViewActivity.ARTICLE_DATA, info);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	};

	public static String getWeekStr(long date) {
		Date dat = new Date(date);
		Calendar ca = Calendar.getInstance(Locale.CHINA);
		ca.setTime(dat);

		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and the chain below maps each
		// value to its weekday label.
		String str = ca.get(Calendar.DAY_OF_WEEK) + "";

		if ("1".equals(str)) {
			str = "星期日";
		} else if ("2".equals(str)) {
			str = "星期一";
		} else if ("3".equals(str)) {
			str = "星期二";
		} else if ("4".equals(str)) {
			str = "星期三";
		} else if ("5".equals(str)) {
			str = "星期四";
		} else if ("6".equals(str)) {
			str = "星期五";
		} else if ("7".equals(str)) {
			str = "星期六";
		}

		int am_pm = ca.get(Calendar.AM_PM);

		if (am_pm == Calendar.AM) {
			str += " 上午";
		} else {
			str += " 下午";
		}

		// For Tuesday at 14:05 the result is the day-3 label, a space, the afternoon label, then
		// 14:05 with no separator, and the hour stays in 24-hour form.
		str += format.format(dat);
		return str;
	}

}
