/*
 * Ties one inflated item view to a cache of its child views. The view's tag points back to the
 * holder, so a recycled row yields the same holder and the children it already looked up. The
 * setters return the holder for chaining.
 */
package com.valnetec.yunpian.app.dynamic.photo;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		// Passing parent with attach set to false applies the parent's layout params without
		// adding the view.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is how get finds this holder when the row comes back as convertView.
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		// A convertView must have been made here; otherwise its tag is not a ViewHolder.
		return convertView == null ? new ViewHolder(context, parent, layoutId) : (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	public View getView(int viewId) {
		// Each id is searched once; later calls read from the SparseArray.
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}

	public ViewHolder setImageResource(int viewId, int drawableId) {
		((ImageView) getView(viewId)).setImageResource(drawableId);
		return this;
	}

	public ViewHolder setImageByUrl(int viewId, String url) {
		// url may be a plain file path; ImageLoader turns it into a file URI.
		ImageLoader.getInstance().loadImage(url, (ImageView) getView(viewId));
		return this;
	}
}
