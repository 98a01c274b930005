package com.valnetec.yunpian.app.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class ViewUtil {

	/** Shows text in tv; empty text hides tv. */
	public static void setTextViewVisibility(TextView tv, CharSequence text) {
		if (TextUtils.isEmpty(text)) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(text);
		}
	}

	public static void setVisibilityByString(String text, View view) {
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	/** Sets text and colour; empty data hides container (or tv itself when container is null). */
	public static void setDataToTextView(TextView tv, String data, View container, int colorRes, Context context) {
		View target = container != null ? container : tv;
		if (TextUtils.isEmpty(data)) {
			target.setVisibility(View.GONE);
			return;
		}
		target.setVisibility(View.VISIBLE);
		tv.setText(data);
		tv.setTextColor(context.getResources().getColor(colorRes));
	}

	/** Makes a list inside a scroll view tall enough for all its rows. */
	public static void setListViewHeightBasedOnChildren(Context context, ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth() > 0 ? listView.getWidth()
				: DisplayUtil.getScreenMetrics(context).x, View.MeasureSpec.AT_MOST);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
