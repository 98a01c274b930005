/*
 * Robolectric tests that lay app views out at fixed sizes, feed them synthetic touch gestures and
 * check what their listeners and getters report. The layout helper measures and places a view;
 * touch dispatches one event at a clock advanced by the shared time field; drag chains touches
 * into a gesture. The tests cover the pull-to-refresh list, the number wheel, the letter side bar
 * and the crop view.
 */
package com.valnetec.yunpian.app.view;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshBase;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshListView;
import com.valnetec.yunpian.app.dynamic.view.CropImageView;
import com.valnetec.yunpian.app.view.wheel.widget.OnWheelChangedListener;
import com.valnetec.yunpian.app.view.wheel.widget.WheelView;
import com.valnetec.yunpian.app.view.wheel.widget.adapters.NumericWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Event time in milliseconds; each touch adds 200, so consecutive events in a gesture are 200
	 * ms apart.
	 */
	private long time = 1000;

	/**
	 * A height of 0 leaves the height unspecified, so the view is placed at its own measured
	 * height; the wheel test relies on this.
	 */
	private static void layout(View v, int w, int h) {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, h == 0 ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h == 0 ? v.getMeasuredHeight() : h);
	}

	private void touch(View v, int action, float y) {
		time += 200;
		// Every event uses down time 0 and x 10; only the action, the time and y vary.
		MotionEvent e = MotionEvent.obtain(0, time, action, 10, y, 0);
		v.dispatchTouchEvent(e);
		// Recycling after dispatch returns the event to MotionEvent's pool.
		e.recycle();
	}

	/** Down, moves in steps to toY, a still moment, up. */
	private void drag(View v, float fromY, float toY) {
		touch(v, MotionEvent.ACTION_DOWN, fromY);
		for (int i = 1; i <= 10; i++) {
			// Evenly spaced steps: from 100 to 600 the moves land at 150, 200, up to 600.
			touch(v, MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * i / 10);
		}
		touch(v, MotionEvent.ACTION_MOVE, toY);
		touch(v, MotionEvent.ACTION_UP, toY);
	}

	@Test
	public void pullDownRefreshesPullUpLoadsMoreOnlyAfterComplete() {
		PullToRefreshListView ptr = new PullToRefreshListView(ctx);
		ptr.setMode(PullToRefreshBase.Mode.BOTH);
		ptr.setAdapter(new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		final List<String> calls = new ArrayList<String>();
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("down");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("up");
			}
		});
		layout(ptr, 480, 800);
		drag(ptr, 100, 600);
		// A pull up while the first refresh is still running adds no call, as the next assertion
		// shows.
		drag(ptr, 600, 100);
		assertEquals(Arrays.asList("down"), calls);
		ptr.onRefreshComplete();
		// Runs the work queued on the main looper by onRefreshComplete before the next gesture.
		ShadowLooper.idleMainLooper();
		drag(ptr, 600, 100);
		assertEquals(Arrays.asList("down", "up"), calls);
		ptr.onRefreshComplete();
		// With pulls only from the start, the pull up that follows must add no call.
		ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		drag(ptr, 600, 100);
		assertEquals(2, calls.size());
	}

	@Test
	public void wheelTurnsToTheItemDraggedToTheMiddle() {
		WheelView wheel = new WheelView(ctx);
		wheel.setViewAdapter(new NumericWheelAdapter(ctx, 1, 12));
		final List<Integer> changes = new ArrayList<Integer>();
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				changes.add(newValue);
			}
		});
		layout(wheel, 200, 0);
		// Assumes the wheel shows five rows, so a fifth of its height is one item.
		int itemHeight = wheel.getHeight() / 5;
		// Moves the content up by two items plus 5 px, from row 4 to just above row 2.
		drag(wheel, 4 * itemHeight, 2 * itemHeight - 5);
		ShadowLooper.idleMainLooper();
		assertEquals(2, wheel.getCurrentItem());
		assertEquals(Arrays.asList(1, 2), changes);
		// The wheel holds 12 values, so index 40 is expected to be held to the last index, 11.
		wheel.setCurrentItem(40);
		assertEquals(11, wheel.getCurrentItem());
	}

	@Test
	public void sideBarReportsTheLetterTouched() {
		SideBar bar = new SideBar(ctx);
		TextView shown = new TextView(ctx);
		bar.setTextView(shown, 1, 1);
		final List<String> letters = new ArrayList<String>();
		bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				letters.add(s);
			}
		});
		layout(bar, 30, 270);
		touch(bar, MotionEvent.ACTION_DOWN, 5);
		// The expected letters fit rows 10 px high: y 5, 25 and 265 fall in rows 0, 2 and 26.
		touch(bar, MotionEvent.ACTION_MOVE, 25);
		touch(bar, MotionEvent.ACTION_MOVE, 265);
		assertEquals(Arrays.asList("A", "C", "#"), letters);
		assertEquals("#", shown.getText().toString());
		touch(bar, MotionEvent.ACTION_UP, 265);
		// Lifting the finger hides the letter display.
		assertEquals(View.INVISIBLE, shown.getVisibility());
	}

	@Test
	public void cropGivesTheFramedPartAtTheCropSize() {
		Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.RED);
		// Paints the right half blue, leaving the left 100 columns red.
		for (int x = 100; x < 200; x++) {
			for (int y = 0; y < 100; y++) {
				image.setPixel(x, y, Color.BLUE);
			}
		}
		CropImageView crop = new CropImageView(ctx, null);
		crop.setDrawable(new BitmapDrawable(ctx.getResources(), image), 30, 20);
		layout(crop, 400, 400);
		Bitmap out = crop.getCropImage();
		assertEquals(30, out.getWidth());
		assertEquals(20, out.getHeight());
		assertEquals(Color.RED, out.getPixel(3, 10));
		// Red near the left edge and blue near the right show the crop frame straddles the middle
		// of the image.
		assertEquals(Color.BLUE, out.getPixel(27, 10));
	}
}
