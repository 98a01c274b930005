/*
 * Shows the picked images as swipeable pages, lets the user delete the current one, and hands the
 * remaining paths back as the "imagelist" result. The incoming list ends with an add-image entry,
 * which is dropped, and one page view is inflated per remaining path. mViewList and mImageList
 * stay parallel by index, and the adapter reads both. A delete removes the same index from each
 * list and rebuilds the adapter. The back key, the left button and deleting the last image each
 * return the list and finish.
 */
package com.valnetec.yunpian.app.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.dynamic.photo.ImageLoader;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.util.ArrayList;

/**
 * 此类表示发布动态选择的图片的浏览
 */
public class ReleaseImageBrowseActivity extends BaseActivity {
	private ViewPager mViewPager;
	/**选择的图片,包括添加图片按钮*/
	private ArrayList<String> mImageList;
	/**
	 * Index to open at, from the "position" extra; 0 if absent.
	 */
	private int mPosition;// 被预览图片的位置
	private ArrayList<View> mViewList;
	private TextView numTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_release_image_browse);
		init();
		ToolBarUtil.addSwipeBack(this);
	}

	private void init() {
		setTitle("图片浏览");
		showRightTextView("删除").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saved before removal so the page shown afterwards can step back one; e.g.
				// deleting index 2 of 4 images shows index 1 with "2/3".
				int position = mViewPager.getCurrentItem();
				mImageList.remove(mViewPager.getCurrentItem());
				// With nothing left to show, the empty list is returned at once instead of
				// rebuilding an empty pager.
				if (mImageList.size() == 0) {
					Intent intent = new Intent();
					intent.putStringArrayListExtra("imagelist", mImageList);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					// The pager still reports the same current item, so this drops the view at the
					// index just removed from mImageList, keeping both lists aligned.
					mViewList.remove(mViewPager.getCurrentItem());
					// A new adapter makes the pager lay out its pages again from the shortened
					// view list.
					mViewPager.setAdapter(new ReleaseImageBrowseAdapter());
					mViewPager.setCurrentItem(position > 0 ? position - 1 : 0);
					numTv.setText((mViewPager.getCurrentItem() + 1) + "/" + mImageList.size());
				}
			}
		});
		showLeftTextView("返回").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("imagelist", mImageList);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// 初始化数据
		mImageList = getIntent().getStringArrayListExtra("imagelist");
		mPosition = getIntent().getIntExtra("position", 0);
		// 去掉末尾的添加图片按钮
		mImageList.remove(mImageList.size() - 1);
		mViewList = new ArrayList<View>();
		for (int i = 0; i < mImageList.size(); i++) {
			// One view per image is kept for the activity's life, and the adapter reuses these
			// views instead of inflating new ones.
			View view = LayoutInflater.from(this).inflate(
					R.layout.dynamic_release_image_browse_viewpager_item, null);
			mViewList.add(view);
		}

		numTv = (TextView) findViewById(R.id.text_num);
		// 页面viewpager
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new ReleaseImageBrowseAdapter());
		mViewPager.setCurrentItem(mPosition);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				numTv.setText((position + 1) + "/" + mImageList.size());
			}
		});
		// The counter is 1-based; opening at index 0 of 3 shows "1/3".
		numTv.setText((mPosition + 1) + "/" + mImageList.size());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = true;
		// Back returns the current list the same way as the left button, so deletions are kept.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = false;
			Intent intent = new Intent();
			intent.putStringArrayListExtra("imagelist", mImageList);
			setResult(RESULT_OK, intent);
			finish();

		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}

	/**
	 * 图片显示适配器
	 */
	private class ReleaseImageBrowseAdapter extends PagerAdapter {

		public int getCount() {
			return mViewList.size();
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(mViewList.get(
					position % mViewList.size()));
		}

		public Object instantiateItem(ViewGroup container, int position) {

			View view = mViewList.get(position % mViewList.size());
			ImageView imageView = (ImageView) view
					.findViewById(R.id.imageView);
			ImageLoader.getInstance().loadImage(
					mImageList.get(position % mViewList.size()), imageView);

			((ViewPager) container).addView(view);
			return view;
		}
	}
}
