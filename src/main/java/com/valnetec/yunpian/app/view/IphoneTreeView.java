/*
 * Draws a copy of the top visible group's header row pinned over the list and turns taps on that
 * copy into collapsing or expanding the group. dispatchDraw asks the adapter for the header state,
 * builds and lays out the header, and records mHeaderGroup and mHeaderBottom. dispatchTouchEvent
 * reads those two fields from the last draw to decide whether a touch hits the header, so
 * hit-testing follows what was last drawn.
 */
package com.valnetec.yunpian.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose adapter decides, through IphoneTreeHeaderAdapter, whether the
 * header of the group at the top stays pinned (1), is hidden (0) or is pushed up by the next
 * group (2). Tapping the pinned header collapses or expands its group.
 */
public class IphoneTreeView extends ExpandableListView {

	public interface IphoneTreeHeaderAdapter {
		/** childPosition -1 means the group row itself is at the top. */
		int getTreeHeaderState(int groupPosition, int childPosition);

		void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

		void onHeadViewClick(int groupPosition, int status);

		int getHeadViewClickStatus(int groupPosition);

		int getChildCount(int groupPosition);
	}

	private View mHeader;
	private int mHeaderGroup = -1;
	private int mHeaderBottom;
	private boolean mTouchOnHeader;

	public IphoneTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Reset first, so that a frame drawing no header also lets touches pass through to the
		// list.
		mHeaderGroup = -1;
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (!(adapter instanceof IphoneTreeHeaderAdapter) || getChildCount() == 0) {
			return;
		}
		IphoneTreeHeaderAdapter treeAdapter = (IphoneTreeHeaderAdapter) adapter;
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionGroup(packed);
		int child = getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD ? getPackedPositionChild(packed) : -1;
		// A null packed position yields group -1, which is handled like state 0.
		int state = group < 0 ? 0 : treeAdapter.getTreeHeaderState(group, child);
		if (state == 0) {
			return;
		}
		// The previous header is passed back as the convert view, and the group is always rendered
		// as expanded.
		mHeader = adapter.getGroupView(group, true, mHeader, this);
		mHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mHeader.getMeasuredHeight();
		mHeader.layout(0, 0, getWidth(), height);
		int top = 0;
		int alpha = 255;
		int firstBottom = getChildAt(0).getBottom();
		// For example, with height 60 and firstBottom 20, top is -40 and alpha is 255*20/60 = 85,
		// using integer division.
		if (state == 2 && firstBottom < height) {
			top = firstBottom - height;
			alpha = 255 * firstBottom / height;
		}
		treeAdapter.configureTreeHeader(mHeader, group, child, alpha);
		mHeaderGroup = group;
		mHeaderBottom = top + height;
		canvas.save();
		canvas.translate(0, top);
		mHeader.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean onHeader = mHeaderGroup >= 0 && ev.getY() < mHeaderBottom;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mTouchOnHeader = onHeader;
			break;
		case MotionEvent.ACTION_UP:
			// Only a gesture whose down and up both land on the header toggles the group.
			if (mTouchOnHeader && onHeader) {
				mTouchOnHeader = false;
				IphoneTreeHeaderAdapter treeAdapter = (IphoneTreeHeaderAdapter) getExpandableListAdapter();
				if (isGroupExpanded(mHeaderGroup)) {
					collapseGroup(mHeaderGroup);
					treeAdapter.onHeadViewClick(mHeaderGroup, 0);
				} else {
					expandGroup(mHeaderGroup);
					treeAdapter.onHeadViewClick(mHeaderGroup, 1);
				}
				setSelectedGroup(mHeaderGroup);
				return true;
			}
			break;
		}
		// Once a gesture starts on the header, every later event is consumed without reaching
		// super, so the list underneath neither scrolls nor clicks.
		return mTouchOnHeader || super.dispatchTouchEvent(ev);
	}
}
