/*
 * Lets the user crop the image at tmp_img_path in a CropImageView. On click it writes the crop as
 * a JPEG to AppConstant.APP_ROOT_DIR plus img_path. Subclasses change only the output size,
 * through getCropWidth and getCropHeight, and that size also sets the frame's aspect ratio.
 */
package com.valnetec.yunpian.app.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.constant.AppConstant;
import com.valnetec.yunpian.app.dynamic.view.CropImageView;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪头像：读取 tmp_img_path 的图片，裁剪结果写入 AppConstant.APP_ROOT_DIR + img_path，返回 RESULT_OK
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {

	private CropImageView mCropView;
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		ToolBarUtil.setToolBar(this, false, R.string.crop_use, 1);
		mCropView = (CropImageView) findViewById(R.id.civCrop);
		mBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("tmp_img_path"));
		// A missing or unreadable file ends the activity with no result set, which the caller
		// receives as RESULT_CANCELED.
		if (mBitmap == null) {
			finish();
			return;
		}
		mCropView.setDrawable(new BitmapDrawable(getResources(), mBitmap), getCropWidth(), getCropHeight());
	}

	protected int getCropWidth() {
		return 300;
	}

	protected int getCropHeight() {
		return 300;
	}

	@Override
	public void onClick(View v) {
		Bitmap crop = mCropView.getCropImage();
		try {
			// img_path is appended as is, so it must carry any separator the directory lacks.
			FileOutputStream out = new FileOutputStream(AppConstant.APP_ROOT_DIR + getIntent().getStringExtra("img_path"));
			crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			setResult(RESULT_OK);
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// The decoded bitmap belongs to this activity and is freed when it ends.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		super.onDestroy();
	}
}
