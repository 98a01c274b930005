/*
 * Three-page intro pager whose pages take their colour and text from parallel arrays; the start
 * button shows only on the last page, and a tap on it clears the first-login flag, opens login and
 * closes this screen.
 */
package com.valnetec.yunpian.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnetec.yunpian.app.activity.loginandregist.LoginActivity;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.util.AppUtil;

/**
 * 首次启动的引导页：看完最后一页后不再显示，进入登录
 */
public class SlideActivity extends BaseActivity {

	/**
	 * Title and text for each page; its length sets the page count, and COLORS must have the same
	 * length because both are indexed by the same position.
	 */
	private static final String[][] PAGES = {
			{"云片", "随身携带的电子名片"},
			{"商友", "扫码、雷达，交换名片只需一秒"},
			{"动态", "结识商友，分享你的商业动态"}};
	/**
	 * Full-alpha ARGB colours, one for each page in PAGES.
	 */
	private static final int[] COLORS = {0xFF21B573, 0xFF1E88E5, 0xFFFB8C00};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slide);
		final View tvStart = findViewById(R.id.tvSlideStart);
		ViewPager vpSlides = (ViewPager) findViewById(R.id.vpSlides);
		// Pages are inflated on demand and removed when the pager drops them; the page view itself
		// serves as the key object, so isViewFromObject compares by identity.
		vpSlides.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = LayoutInflater.from(container.getContext()).inflate(R.layout.item_slide_page, container, false);
				page.setBackgroundColor(COLORS[position]);
				((TextView) page.findViewById(R.id.tvSlideTitle)).setText(PAGES[position][0]);
				((TextView) page.findViewById(R.id.tvSlideText)).setText(PAGES[position][1]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		vpSlides.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Shown only at the last index (2 for three pages); onPageSelected does not fire
				// for the page shown at start, so the layout's initial visibility of tvStart
				// decides what the first page shows.
				tvStart.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
		tvStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the flag before leaving marks the intro as seen, and finish takes this
				// screen off the back stack so Back does not return to it.
				AppUtil.setIsFirstLogin(false);
				startActivity(new Intent(SlideActivity.this, LoginActivity.class));
				finish();
			}
		});
	}
}
