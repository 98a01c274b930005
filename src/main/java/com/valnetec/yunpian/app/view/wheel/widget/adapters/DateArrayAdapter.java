/*
 * Supplies a wheel with a fixed array of text labels and colours the label whose index equals the
 * highlighted index given at construction. getItem records the index being built before delegating
 * to the base class, so configureTextView can compare it with the highlighted one.
 */
package com.valnetec.yunpian.app.view.wheel.widget.adapters;

import android.content.Context;
import android.widget.TextView;

/** Fixed labels (such as the months), the one at currentValue drawn highlighted. */
public class DateArrayAdapter extends AbstractWheelTextAdapter {

	private final String[] items;
	private final int currentValue;
	/**
	 * Index of the item currently being built; written by getItem and read by configureTextView.
	 */
	private int currentItem;

	public DateArrayAdapter(Context context, String[] items, int current) {
		super(context);
		this.items = items;
		this.currentValue = current;
		setTextSize(20);
	}

	@Override
	protected void configureTextView(TextView view) {
		super.configureTextView(view);
		if (currentItem == currentValue) {
			view.setTextColor(0xFF2CA7E0);
		}
	}

	@Override
	public android.view.View getItem(int index, android.view.View convertView, android.view.ViewGroup parent) {
		// Set before the super call so the text view setup sees this item's index.
		currentItem = index;
		return super.getItem(index, convertView, parent);
	}

	@Override
	public CharSequence getItemText(int index) {
		// Out-of-range indexes give null instead of throwing.
		if (index >= 0 && index < items.length) {
			return items[index];
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
