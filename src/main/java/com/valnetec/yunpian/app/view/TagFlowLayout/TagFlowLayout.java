/*
 * setAdapter replaces every child with a view from the adapter and gives each one a click listener
 * that toggles its position in one shared set. That set is the only selection state, and the
 * layout reports it after each tap.
 */
package com.valnetec.yunpian.app.view.TagFlowLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Tags in flowing rows; a tap selects or unselects a tag (its view's selected state) and the
 * positions now selected go to the OnSelectListener.
 */
public class TagFlowLayout extends FlowLayout {

	public interface OnSelectListener {
		void onSelected(Set<Integer> selectPosSet);
	}

	private final Set<Integer> mSelected = new HashSet<Integer>();
	private OnSelectListener mOnSelectListener;

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		mOnSelectListener = listener;
	}

	public <T> void setAdapter(TagAdapter<T> adapter) {
		removeAllViews();
		// Positions from an earlier adapter would point at other items, so the selection is
		// emptied.
		mSelected.clear();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tag = adapter.getView(this, i, adapter.getItem(i));
			final int position = i;
			tag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// remove returns false when the position was absent, so a single call both
					// tests and unselects: a tap on a selected tag removes it, and a tap on any
					// other tag adds it.
					if (!mSelected.remove(position)) {
						mSelected.add(position);
					}
					v.setSelected(mSelected.contains(position));
					if (mOnSelectListener != null) {
						// The listener receives a copy, so keeping or changing it leaves the
						// layout's own set untouched.
						mOnSelectListener.onSelected(new HashSet<Integer>(mSelected));
					}
				}
			});
			addView(tag);
		}
	}
}
