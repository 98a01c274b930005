/*
 * The wheel's position is mCurrentItem plus mOffset, a pixel shift of the middle row that is
 * positive towards later items. Drags go straight into scrollItems through the GestureDetector.
 * Flings and the final snap run a Scroller, and computeScroll turns its position into scrollItems
 * deltas on each frame. scrollItems converts the accumulated offset into whole-item steps and
 * reports them through setCurrentItem, and onDraw draws seven rows around the current item,
 * shifted by the offset. Adapter changes arrive through a DataSetObserver that clamps the current
 * item.
 */
package com.valnetec.yunpian.app.view.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.valnetec.yunpian.app.view.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: five rows, the middle one is the current item. Dragging or flinging
 * turns it; each change of the current item, by hand or by setCurrentItem, goes to the changing
 * listeners, and the wheel settles on a whole row.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter mAdapter;
	private int mCurrentItem;
	private int mOffset;
	private int mItemHeight;
	private int mLastScrollY;
	/**
	 * One slot per drawn row, the five visible plus one above and one below, each kept as the
	 * convert view for its row.
	 */
	private final View[] mItemViews = new View[VISIBLE_ITEMS + 2];
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	private final Paint mLinePaint = new Paint();
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
			// If items were removed past the current one, it falls back to the new last item; with
			// no items, setCurrentItem returns early and the old index stays.
			if (mCurrentItem >= count) {
				setCurrentItem(count - 1);
			}
			requestLayout();
			invalidate();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mLinePaint.setColor(0xFFCCCCCC);
		mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops any fling or snap in progress, and the request keeps a surrounding
				// parent, such as a scroll view, from taking the vertical drag.
				mScroller.forceFinished(true);
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous y minus the new y, so dragging upwards gives a
				// positive value and turns towards later items.
				scrollItems(Math.round(distanceY));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mLastScrollY = 0;
				// The fling starts at 0 with the velocity negated to match onScroll's sign; the
				// wide bounds leave it to scrollItems to stop at the ends.
				mScroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -1000000, 1000000);
				invalidate();
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		for (int i = 0; i < mItemViews.length; i++) {
			mItemViews[i] = null;
		}
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return mAdapter;
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** Selects the item, clamped to the adapter's range; listeners hear of a change. */
	public void setCurrentItem(int index) {
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		// Out-of-range indexes are clamped: with 10 items, -3 gives 0 and 12 gives 9.
		index = Math.max(0, Math.min(count - 1, index));
		// The pixel shift is dropped even when the index does not change, so a call from outside
		// always lands on a whole row.
		mOffset = 0;
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			// Iterates over a copy, so a listener may add or remove listeners while it is being
			// told.
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		if (!mChangingListeners.contains(listener)) {
			mChangingListeners.add(listener);
		}
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.remove(listener);
	}

	/** Turns the wheel by dy pixels; a positive dy moves towards later items. */
	private void scrollItems(int dy) {
		if (mItemHeight == 0 || mAdapter == null) {
			return;
		}
		int offset = mOffset + dy;
		int current = mCurrentItem;
		int count = mAdapter.getItemsCount();
		// Each time the offset passes half a row, the wheel steps one item and the offset loses a
		// row: with 72 px rows, offset 100 becomes the next item with offset 28, while offset 40
		// stays as it is.
		while (offset > mItemHeight / 2 && current < count - 1) {
			offset -= mItemHeight;
			current++;
		}
		while (offset < -mItemHeight / 2 && current > 0) {
			offset += mItemHeight;
			current--;
		}
		// At either end the wheel cannot move past the edge item, so the offset is zeroed there.
		if ((current == count - 1 && offset > 0) || (current == 0 && offset < 0)) {
			offset = 0;
		}
		setCurrentItem(current);
		// setCurrentItem zeroes mOffset, so the remainder is stored only after that call.
		mOffset = offset;
		invalidate();
	}

	private void settle() {
		if (mOffset != 0) {
			mLastScrollY = 0;
			// Scrolls by -mOffset over 200 ms; computeScroll feeds the steps back through
			// scrollItems until the offset is gone.
			mScroller.startScroll(0, 0, 0, -mOffset, 200);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			scrollItems(y - mLastScrollY);
			mLastScrollY = y;
			postInvalidateOnAnimation();
		} else if (mScroller.isFinished() && mOffset != 0 && !isPressed()) {
			settle();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mAdapter == null) {
			return false;
		}
		int action = event.getActionMasked();
		// Pressed while the finger is down; computeScroll checks this so that it never snaps under
		// the finger.
		setPressed(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
		boolean handled = mGesture.onTouchEvent(event);
		// The detector has already seen this up, so a fling would have started the Scroller; with
		// no fling the snap starts now, and otherwise computeScroll snaps when the fling ends.
		if (action == MotionEvent.ACTION_UP && mScroller.isFinished()) {
			settle();
		}
		return handled || action == MotionEvent.ACTION_UP;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Rows are at least 36 dp, and taller if the adapter's first item needs more; the
		// requested height is five rows.
		mItemHeight = (int) (36 * getResources().getDisplayMetrics().density);
		if (mAdapter != null && mAdapter.getItemsCount() > 0) {
			View item = mAdapter.getItem(0, null, null);
			item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mItemHeight = Math.max(mItemHeight, item.getMeasuredHeight());
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mAdapter == null || mItemHeight == 0) {
			return;
		}
		// Top of the middle row: in a 360 px view with 72 px rows it is (360 - 72) / 2 = 144.
		int centerTop = (getHeight() - mItemHeight) / 2;
		// half is 3, so rows -3 to 3 around the current item are drawn, one beyond each visible
		// edge, so rows sliding in are not blank.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			View item = mAdapter.getItem(mCurrentItem + i, mItemViews[i + half], null);
			// A null item, which the text adapter returns for indexes before the first or after
			// the last item, leaves that row empty.
			if (item == null) {
				continue;
			}
			mItemViews[i + half] = item;
			item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
			item.layout(0, 0, getWidth(), mItemHeight);
			canvas.save();
			// Row i sits i rows from the middle and is moved up by the offset: with offset 20 in
			// the example above, the current item is drawn at 124.
			canvas.translate(0, centerTop + i * mItemHeight - mOffset);
			item.draw(canvas);
			canvas.restore();
		}
		// The two lines frame the middle row at its resting place, whatever the offset.
		canvas.drawLine(0, centerTop, getWidth(), centerTop, mLinePaint);
		canvas.drawLine(0, centerTop + mItemHeight, getWidth(), centerTop + mItemHeight, mLinePaint);
	}
}
