package com.valnetec.yunpian.app.util;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.annotation.InjectUtility;
import com.valnetec.yunpian.app.view.swipeback.SwipeBackLayout;

/**
 * Sets up the title bar of a screen (layout/include_toolbar: ivReturn, tvTitle, tvRightBtn,
 * ivRightBtn), adds swipe-back, and injects the screen's @Id, @Click and @Extra members.
 */
public class ToolBarUtil {

	private static final int RIGHT_BTN_TEXT = 1;
	private static final int RIGHT_BTN_ICON = 2;

	public static void setToolBar(AppCompatActivity activity) {
		setToolBar(activity, true, 0, 0);
	}

	/**
	 * @param isSwipeBack whether the screen closes by swiping
	 * @param res         text (type 1, on tvRightBtn) or icon (type 2, on ivRightBtn) of the right
	 *                    button; 0 shows the button with its layout content
	 * @param type        1 or 2; other values show no right button. The button's clicks go to the
	 *                    activity when it is a View.OnClickListener.
	 */
	public static void setToolBar(final AppCompatActivity activity, boolean isSwipeBack, int res, int type) {
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setTitle("");
			activity.setSupportActionBar(toolbar);
			ActionBar actionBar = activity.getSupportActionBar();
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
		}
		View back = activity.findViewById(R.id.ivReturn);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.onBackPressed();
				}
			});
		}
		TextView title = (TextView) activity.findViewById(R.id.tvTitle);
		if (title != null && TextUtils.isEmpty(title.getText())) {
			title.setText(activity.getTitle());
		}
		View right = null;
		if (type == RIGHT_BTN_TEXT) {
			right = activity.findViewById(R.id.tvRightBtn);
			if (right != null && res != 0) {
				((TextView) right).setText(res);
			}
		} else if (type == RIGHT_BTN_ICON) {
			right = activity.findViewById(R.id.ivRightBtn);
			if (right != null && res != 0) {
				((ImageView) right).setImageResource(res);
			}
		}
		if (right != null) {
			right.setVisibility(View.VISIBLE);
			if (activity instanceof View.OnClickListener) {
				right.setOnClickListener((View.OnClickListener) activity);
			}
		}
		if (isSwipeBack) {
			addSwipeBack(activity);
		}
		InjectUtility.initAnnotation(activity);
	}

	public static void setTitle(Activity activity, String title) {
		TextView tv = (TextView) activity.findViewById(R.id.tvTitle);
		if (tv != null) {
			tv.setText(title);
		}
	}

	public static void setTitle(Activity activity, int resId) {
		setTitle(activity, activity.getString(resId));
	}

	/**
	 * Wraps the screen's content in the SwipeBackLayout its base activity holds (getSwipeBack()), so
	 * a swipe from the left edge closes it. Does nothing for screens without one.
	 */
	public static void addSwipeBack(Activity activity) {
		SwipeBackLayout swipeBack;
		try {
			swipeBack = (SwipeBackLayout) activity.getClass().getMethod("getSwipeBack").invoke(activity);
		} catch (Exception e) {
			return;
		}
		if (swipeBack != null) {
			swipeBack.attachToActivity(activity);
		}
	}
}
