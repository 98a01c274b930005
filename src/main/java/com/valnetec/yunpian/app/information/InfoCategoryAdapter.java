/*
 * Binds a list of CategoryInfo items to info_category rows that show an icon and a title, and
 * opens ArticleCategoryActivity with the tapped category's api_url under CATEGORY_URL. Icons in
 * the first nine rows are tinted in groups of three by setIconColor. A tap also records an
 * OperStatis entry and a tcOnEvent event named by the title.
 */
package com.valnetec.yunpian.app.information;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.information.InfoInterface.CustomCategory.CategoryInfo;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.OperStatis;

import java.util.ArrayList;

@Deprecated
public class InfoCategoryAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<CategoryInfo> mInfoCategoryList;

	public InfoCategoryAdapter(Context context,
			ArrayList<CategoryInfo> infoCategoryList) {
		super();
		mContext = context;
		// Stores the caller's list itself, so later changes to it show up in getCount and getView
		// once the adapter is notified.
		mInfoCategoryList = infoCategoryList;
	}

	public int getCount() {
		return mInfoCategoryList.size();
	}

	/**
	 * Returns the position, not the CategoryInfo, so callers must look items up in their own list.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		RelativeLayout infoCategoryLayout = null;
		if (null != contentView) {
			infoCategoryLayout = (RelativeLayout) contentView;
		}
		CategoryInfo categoryInfo = mInfoCategoryList.get(position);
		if (null == categoryInfo) {
			return contentView;
		}
		if (null == infoCategoryLayout) {
			infoCategoryLayout = (RelativeLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.info_category, parent, false);
		}
		final ImageView infoview = (ImageView) infoCategoryLayout
				.findViewById(R.id.info_image_view);
		CommonUtil.loadInfoImage(infoview, categoryInfo.icon);
		setIconColor(infoview, position);
		final TextView infoContent = (TextView) infoCategoryLayout
				.findViewById(R.id.info_text);
		infoContent.setText(categoryInfo.title);
		infoCategoryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OperStatis operStatis = new OperStatis(
						OperStatis.INFO_CATEGORY, mInfoCategoryList
								.get(position).title);
				operStatis.addOperStatis();
				CommonUtil.tcOnEvent(mContext, mInfoCategoryList.get(position).title);
				Intent tmpIntent = new Intent();
				Bundle tmpbundle = new Bundle();
				tmpbundle.putString(ArticleCategoryActivity.CATEGORY_URL, mInfoCategoryList
						.get(position).api_url);
				tmpIntent.putExtras(tmpbundle);
				tmpIntent.setClass(mContext,
						ArticleCategoryActivity.class);
				mContext.startActivity(tmpIntent);
			}
		});
		return infoCategoryLayout;
	}

	// 按位置为图标设置不同的颜色
	private void setIconColor(ImageView infoview, int position) {
		if (position < 3) {
			infoview.setColorFilter(mContext.getResources().getColor(
					R.color.SlateGray));
		} else if (position < 6) {
			infoview.setColorFilter(mContext.getResources().getColor(
					R.color.Red_FireBrick));
		} else if (position < 9) {
			infoview.setColorFilter(mContext.getResources().getColor(
					R.color.RoyalBlue));
		} else {
			infoview.clearColorFilter();
		}
	}

}
