/*
 * Shows one template at full size and lets the user pick it. The layout id arrives as an int
 * extra; the inflated view is added only after the container's first layout pass, once its
 * measured height is known, and is sized from that height and the screen metrics. The select menu
 * item returns the same id to the caller with RESULT_OK.
 */
package com.valnetec.yunpian.app.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.util.CommonUtil;

public class CardTemplateDetailActivity extends ActionBarActivity {
	public static final String TEMPLATE_ID_PARA = "template_id";
	private static final String TAG = CardTemplateDetailActivity.class
			.getSimpleName();

	private int mTemplateLayoutId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_template_detail);
		final DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		final LinearLayout templateContainer = (LinearLayout) findViewById(R.id.card_template);
		// Without the extra the id is -1, and the value goes straight to inflate, so callers must
		// supply a valid layout id.
		mTemplateLayoutId = getIntent().getIntExtra(TEMPLATE_ID_PARA, -1);
		LayoutInflater inflater = LayoutInflater.from(this);

		final RelativeLayout templateView = (RelativeLayout) inflater.inflate(
				mTemplateLayoutId, templateContainer, false);

		// The container's height is 0 until it has been measured, so sizing waits for the global
		// layout callback.
		ViewTreeObserver vto = templateContainer.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removed first so that adding the view, which causes another layout pass, does
				// not run this callback again.
				CommonUtil.removeOnGlobalLayoutListener(templateContainer, this);
				float contianerHeight = templateContainer.getMeasuredHeight();
				CardDetailUtil.setLayoutParams(templateView, contianerHeight,
						metric.widthPixels, metric.density);
				templateContainer.addView(templateView);
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.card_template_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_select_template:
			Intent intent = new Intent();
			intent.putExtra(TEMPLATE_ID_PARA, mTemplateLayoutId);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
