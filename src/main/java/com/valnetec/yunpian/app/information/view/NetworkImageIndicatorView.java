/*
 * Indicator view whose items are loaded from URLs: each URL becomes a WebImageView with a
 * placeholder, fetched through NetworkApp's shared ImageLoader, and titles become text items.
 */
package com.valnetec.yunpian.app.information.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.http.WebImageView;
import com.valnetec.yunpian.app.R;

import java.util.List;

/**
 * 网络图片的
 */
public class NetworkImageIndicatorView extends ImageIndicatorView{

	public NetworkImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetworkImageIndicatorView(Context context) {
		super(context);
	}
	
	/**
	 * A null list throws NullPointerException. An empty list returns before cleanViewItem, so the
	 * views already shown stay in place.
	 */
	public void setupLayoutByImageUrl(Context context,List<String> imageUrls) {
		if (imageUrls == null) {
			throw new NullPointerException();
		}
		final int len = imageUrls.size();
		if (len > 0) {
			cleanViewItem();
			for (int i = 0; i < len; i++) {
				WebImageView wImageView = new WebImageView(getContext());
				wImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				wImageView.setDefaultImageResId(R.drawable.placeholder);//placeholder
				// The context parameter is used only to reach NetworkApp; the views themselves are
				// built from getContext().
				wImageView.setImageUrl(imageUrls.get(i), NetworkApp.getInstance(context).getImageLoader());
				addViewItem(wImageView);
			}
		}
	}
	
	/**
	 * Same rules as setupLayoutByImageUrl: null throws, and an empty list keeps the existing text
	 * items.
	 */
	public void addTitles(Context context, List<String> titles) {
		if (titles == null) {
			throw new NullPointerException();
		}
		final int len = titles.size();
		if (len > 0) {
			cleanTextItem();
			for (int i = 0; i < len; i++) {
				addTextItem(titles.get(i));
			}
		}
	}

}
