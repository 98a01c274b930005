/*
 * Shows a chosen set of friends as avatar images in a grid, lets the user remove entries or pick
 * again, and returns the edited set to the caller. Image urls and user ids arrive as optional
 * intent extras. The image list ends with a placeholder string drawn as an add cell, and that cell
 * opens SelectFriendActivity, whose result replaces both lists. Position i of the image list and
 * position i of the uid list describe the same friend, and deletes and the confirm button rely on
 * that pairing.
 */
package com.valnetec.yunpian.app.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.dynamic.adapter.CustomSetGridViewAdapter;
import com.valnetec.yunpian.app.dynamic.view.ImageGridView;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.util.ArrayList;

public class SelectFriendSetActivity extends BaseActivity {
	/**
	 * Sent with startActivityForResult and checked again in onActivityResult, so only the friend
	 * picker's result is handled.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;

	/**
	 * Shared by reference with the adapter, so edits here are what the grid draws; its last entry
	 * is the add placeholder.
	 */
	private ArrayList<String> mImageList = new ArrayList<String>();
	private ArrayList<Integer> mUids = new ArrayList<Integer>();

	private ImageGridView mGridView;

	private CustomSetGridViewAdapter mCustomSetGridViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_selectfriendset);

		// Both extras may be absent, which leaves the grid with only the add cell.
		ArrayList<String> list = getIntent().getStringArrayListExtra("images");
		if (list != null) {
			mImageList.addAll(list);
		}
		ArrayList<Integer> uids = getIntent().getIntegerArrayListExtra("uids");
		if (uids != null) {
			mUids.addAll(uids);
		}

		init();

		ToolBarUtil.addSwipeBack(this);
	}

	private void init() {
		setTitle("自定义设置");

		showRightTextView("确定").setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				Intent intent = new Intent();

				intent.putIntegerArrayListExtra("uids", mUids);
				// drop the trailing "add" placeholder before returning the list
				mImageList.remove(mImageList.size() - 1);
				intent.putStringArrayListExtra("images", mImageList);

				setResult(RESULT_OK, intent);

				finish();
			}
		});

		mGridView = (ImageGridView) findViewById(R.id.image_gv);
		// The adapter gets this very list object, not a copy.
		mCustomSetGridViewAdapter = new CustomSetGridViewAdapter(SelectFriendSetActivity.this, mImageList);
		mCustomSetGridViewAdapter.setOnClickListener(mOnClickListener);
		mGridView.setAdapter(mCustomSetGridViewAdapter);
		mGridView.setOnItemClickListener(mOnItemClickListener);
		// Added after the adapter is built, yet it still shows as the last cell because the
		// adapter holds the same list.
		mImageList.add("添加图标");
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only the last cell, the placeholder, opens the friend picker; taps on friend cells
			// do nothing here. The current uids go along in the intent.
			if (position == mImageList.size() - 1) {
				Intent intent = new Intent(SelectFriendSetActivity.this, SelectFriendActivity.class);
				intent.putIntegerArrayListExtra("uids", mUids);
				startActivityForResult(intent, IMAGE_REQUEST_CODE);
			}
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tapped cell's position locates both the image and its matching uid, so repeated
			// urls are told apart.
			int position = mGridView.getPositionForView(v);
			// On an ArrayList<Integer>, remove(int) removes by index, not by value: for position 2
			// the third uid goes, matching the third image removed next.
			mUids.remove(position);

			mImageList.remove(position);

			mCustomSetGridViewAdapter.setData(mImageList);

			// Setting the adapter again makes the grid rebuild every cell from the shortened list.
			mCustomSetGridViewAdapter.setOnClickListener(mOnClickListener);
			mGridView.setAdapter(mCustomSetGridViewAdapter);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((IMAGE_REQUEST_CODE == requestCode) && (RESULT_OK == resultCode)) {

			ArrayList<String> urls = data.getStringArrayListExtra("urls");
			ArrayList<Integer> uids = data.getIntegerArrayListExtra("uids");

			// The returned lists replace the current ones wholesale rather than merging, and the
			// placeholder is re-added so the add cell stays last.
			mUids = uids;

			mImageList.clear();
			mImageList.addAll(urls);
			mImageList.add("添加图标");

			mCustomSetGridViewAdapter.setData(mImageList);
			mGridView.setAdapter(mCustomSetGridViewAdapter);
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

}
