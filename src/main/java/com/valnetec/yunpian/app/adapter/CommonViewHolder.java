/*
 * Row helper for list adapters: the first call inflates a row and stores the holder in the row's
 * tag, and later calls with that row fetch the holder back; views are looked up once by id and
 * cached, and each setter returns the holder so calls can be chained.
 */
package com.valnetec.yunpian.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holds a list row and the views found in it; kept as the row's tag so recycled rows reuse it.
 */
public class CommonViewHolder {
	/**
	 * Cache from id to view for this row only; an id that is not found is stored as null and
	 * looked up again on the next request.
	 */
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is how get finds this holder again when the row is recycled, so any view passed
		// to get must have been made here.
		mConvertView.setTag(this);
	}

	/**
	 * The position argument is unused, and layoutId matters only when a new row is inflated, so a
	 * recycled row keeps the layout it was first built with.
	 */
	public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		return convertView == null ? new CommonViewHolder(context, parent, layoutId) : (CommonViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	public View getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}

	public CommonViewHolder setText(int viewId, CharSequence text) {
		((TextView) getView(viewId)).setText(text);
		return this;
	}

	/**
	 * Shows the text, and the view only when the text is not empty.
	 */
	public CommonViewHolder setViewStateByText(int viewId, CharSequence text) {
		// The text is set in every case; for example, null or "" hides the view (GONE), while
		// "abc" shows it (VISIBLE).
		setText(viewId, text);
		return setVisible(viewId, !TextUtils.isEmpty(text));
	}

	public CommonViewHolder setVisible(int viewId, boolean visible) {
		getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public CommonViewHolder setTag(int viewId, Object tag) {
		getView(viewId).setTag(tag);
		return this;
	}

	public CommonViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
		getView(viewId).setOnClickListener(listener);
		return this;
	}
}
