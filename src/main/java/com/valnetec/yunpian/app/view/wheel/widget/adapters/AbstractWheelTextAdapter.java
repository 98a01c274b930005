/*
 * Subclasses supply the item count and getItemText. getItem builds or reuses a TextView for an
 * index and styles it, and a DataSetObservable lets a WheelView hear of changes that a subclass
 * announces with notifyDataChangedEvent.
 */
package com.valnetec.yunpian.app.view.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** A wheel adapter whose items are one centred line of text each, given by getItemText. */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	private static final int DEFAULT_TEXT_COLOR = 0xFF585858;

	protected Context context;
	private int textSize = 18;
	private final DataSetObservable observable = new DataSetObservable();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/** Text size in sp. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Indexes outside 0 to count - 1 give null, and WheelView skips those rows.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// A recycled view is reused only when it is a TextView; otherwise a new one is made.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		CharSequence text = getItemText(index);
		// A null text shows as an empty row instead of failing.
		view.setText(text == null ? "" : text);
		// The style is applied again on every call, so a setTextSize change shows the next time
		// items are built.
		configureTextView(view);
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return convertView != null ? convertView : new TextView(context);
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(DEFAULT_TEXT_COLOR);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setLines(1);
		// 8 dp of padding above and below, 16 px each at density 2.0, which adds to the row height
		// that WheelView measures.
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, pad, 0, pad);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}

	/** Tells registered observers that the items have changed. */
	protected void notifyDataChangedEvent() {
		observable.notifyChanged();
	}
}
