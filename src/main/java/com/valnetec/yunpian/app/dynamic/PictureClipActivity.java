/*
 * Loads the image whose URI string arrives in the "image" extra and shows it in a crop view. The
 * "使用" button stores the cropped bitmap in the static mCropBitmap and returns RESULT_OK. No data
 * intent is set, so the caller must read the crop from that static field.
 */
package com.valnetec.yunpian.app.dynamic;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.dynamic.view.CropImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PictureClipActivity extends BaseActivity {

	/**
	 * Read by the caller after RESULT_OK. onDestroy leaves it alone and recycles only the source
	 * bitmap.
	 */
	public static Bitmap mCropBitmap;

	private CropImageView mCropImageView;
	
	private Bitmap mBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_pictureclip);
		init();
	}

	private void init(){
		setTitle("裁剪背景");
		String uriString=getIntent().getStringExtra("image");
		ContentResolver cr = this.getContentResolver();
		try
		{
			InputStream in = cr.openInputStream(Uri.parse(uriString));
			try
			{
				mBitmap = BitmapFactory.decodeStream( in );
			}
			finally
			{
				if( in != null )
				{
					try { in.close(); } catch( IOException ignored ) { }
				}
			}

			mCropImageView=(CropImageView) findViewById( R.id.dynamic_picture_clip_view );
			mCropImageView.setDrawable(new BitmapDrawable(mBitmap), 750, 512); //设置需要裁剪的bitmap
		}
		catch( FileNotFoundException e )
		{
			// If the URI cannot be opened, the activity closes without setResult, so the caller
			// receives RESULT_CANCELED.
			e.printStackTrace();
			finish();
			return;
		}

		showRightTextView("使用").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCropBitmap=mCropImageView.getCropImage();
				setResult(RESULT_OK);
				PictureClipActivity.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		if(mBitmap != null && mBitmap.isRecycled() == false)
		{
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}
}
