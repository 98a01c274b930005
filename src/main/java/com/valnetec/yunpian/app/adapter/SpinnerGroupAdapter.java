package com.valnetec.yunpian.app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Sort options of a card group header's spinner; the chosen text size, if given, applies to the
 * shown item.
 */
public class SpinnerGroupAdapter extends ArrayAdapter<String> {
	private int mTextSize;

	public SpinnerGroupAdapter(Context context, int resource, String[] items) {
		super(context, resource, items);
	}

	public SpinnerGroupAdapter(Context context, int resource, int textSize, String[] items) {
		super(context, resource, items);
		mTextSize = textSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (mTextSize > 0 && view instanceof TextView) {
			((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
		}
		return view;
	}
}
