/*
 * Shows the images from the "images" intent extra in a swipeable pager, starting at the "position"
 * extra, with a "current/total" counter. Pages are inflated and loaded through ImageLoader only
 * when the ViewPager asks for them, and removed when it drops them.
 */
package com.valnetec.yunpian.app.dynamic;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnetec.yunpian.app.R;

import java.util.ArrayList;

/**
 * 动态图片浏览：传入 images（图片地址）和 position（先显示的一张），左右滑动翻页。
 */
public class DynamicImageBrowseActivity extends BaseActivity {
	private ArrayList<String> mImages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_release_image_browse);
		setTitle("图片浏览");
		mImages = getIntent().getStringArrayListExtra("images");
		final TextView numTv = (TextView) findViewById(R.id.text_num);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// The page count is the size of the list from the intent, so the extra must be
				// present.
				return mImages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = LayoutInflater.from(container.getContext()).inflate(
						R.layout.dynamic_release_image_browse_viewpager_item, container, false);
				ImageLoader.getInstance().displayImage(mImages.get(position),
						(ImageView) view.findViewById(R.id.imageView));
				// The page is added to the container and returned as its own key, which is what
				// the identity check in isViewFromObject expects.
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions are zero-based, so the counter adds one: position 2 of 5 images shows
				// "3/5".
				numTv.setText((position + 1) + "/" + mImages.size());
			}
		});
		int position = getIntent().getIntExtra("position", 0);
		viewPager.setCurrentItem(position);
		// Set directly, so the counter is right for the starting page before any swipe.
		numTv.setText((position + 1) + "/" + mImages.size());
	}
}
