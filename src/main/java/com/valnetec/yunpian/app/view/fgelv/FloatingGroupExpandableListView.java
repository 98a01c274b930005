/*
 * After the list has drawn its rows, dispatchDraw finds the group that the first visible row
 * belongs to. If that group is expanded and its own header row has scrolled at least partly away,
 * it draws a copy of the header view at the top. The copy's group and its bottom edge are kept in
 * fields, which dispatchTouchEvent reads to decide whether a gesture lands on it. The wrapper
 * passed to setAdapter is the adapter this view asks for that header view.
 */
package com.valnetec.yunpian.app.view.fgelv;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the header of the group being scrolled through drawn at its
 * top; the next group's header pushes it up. Tapping the floating header collapses that group.
 */
public class FloatingGroupExpandableListView extends ExpandableListView {

	private WrapperExpandableListAdapter mAdapter;
	private View mFloatingView;
	private int mFloatingGroup = -1;
	private int mFloatingBottom;
	private boolean mTouchOnFloating;

	public FloatingGroupExpandableListView(Context context) {
		super(context);
	}

	public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(WrapperExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Reset on each frame so that a header no longer drawn is never hit-tested.
		mFloatingGroup = -1;
		if (mAdapter == null || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		long packed = getExpandableListPosition(first);
		int group = getPackedPositionGroup(packed);
		boolean isGroupRow = getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP;
		// Nothing floats for a collapsed group, or when the first row is that group's own header
		// with its top at or below the list's top.
		if (group < 0 || !isGroupExpanded(group) || (isGroupRow && getChildAt(0).getTop() >= 0)) {
			return;
		}
		// Passing the previous view back lets the adapter reuse one view for the header across
		// frames; it is always built as an expanded group.
		mFloatingView = mAdapter.getGroupView(group, true, mFloatingView, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mFloatingView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mFloatingView.getMeasuredHeight();
		mFloatingView.layout(0, 0, width, height);
		int top = 0;
		for (int i = 1; i < getChildCount(); i++) {
			long next = getExpandableListPosition(first + i);
			if (getPackedPositionType(next) == PACKED_POSITION_TYPE_GROUP) {
				// The next group header below pushes the copy up: with a 48 px header and the next
				// header's top at 30 px, top is 30 - 48 = -18, so 30 px show; once that header is
				// 48 px down or lower, top stays 0.
				top = Math.min(0, getChildAt(i).getTop() - height);
				break;
			}
		}
		mFloatingGroup = group;
		mFloatingBottom = top + height;
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		mFloatingView.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A point counts as on the header when one is drawn and y is above its visible bottom
		// edge.
		boolean onFloating = mFloatingGroup >= 0 && ev.getY() < mFloatingBottom;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mTouchOnFloating = onFloating;
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchOnFloating && onFloating) {
				mTouchOnFloating = false;
				collapseGroup(mFloatingGroup);
				// After the collapse, the list is moved to that group's row.
				setSelectedGroup(mFloatingGroup);
				return true;
			}
			break;
		}
		// Once a gesture has started on the header, every later event of it stops here and never
		// reaches the rows beneath.
		return mTouchOnFloating || super.dispatchTouchEvent(ev);
	}
}
