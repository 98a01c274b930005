/*
 * Lists every image path on the device in a grid, newest modified first, and the grid's adapter
 * records picks in MyAdapter's static mSelectedImage. The title-bar button returns a copy of those
 * picks as the "imagelist" extra with RESULT_OK.
 */
package com.valnetec.yunpian.app.dynamic;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.dynamic.photo.MyAdapter;

import java.util.ArrayList;

/**
 * 从手机图库多选图片。传入 remainImageCount（最多可选张数），返回 imagelist（所选图片的路径）。
 */
public class PhotoSelectActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_photo_select);
		setTitle("选择图片");
		// mSelectedImage is static and outlives this screen, so it is cleared here to keep picks
		// from an earlier visit out of this result.
		MyAdapter.mSelectedImage.clear();
		showRightTextView("完成").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// A new ArrayList is made so the returned list is separate from the static
				// collection, which the next visit clears.
				intent.putStringArrayListExtra("imagelist", new ArrayList<String>(MyAdapter.mSelectedImage));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// Falls back to 9 when the caller passes no remainImageCount; the value is handed to the
		// adapter.
		int remain = getIntent().getIntExtra("remainImageCount", 9);
		GridView gridView = (GridView) findViewById(R.id.id_gridView);
		gridView.setAdapter(new MyAdapter(this, queryImages(), R.layout.dynamic_photo_grid_item, null, remain));
	}

	/** 图库中的全部图片，新的在前 */
	private ArrayList<String> queryImages() {
		ArrayList<String> paths = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor leaves the list empty, so the grid opens with no images.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		return paths;
	}
}
