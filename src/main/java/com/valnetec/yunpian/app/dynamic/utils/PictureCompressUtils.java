/*
 * Loads an image file scaled down by a power of two, then compresses it to JPEG at falling
 * quality.
 */
package com.valnetec.yunpian.app.dynamic.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/** 上传前压缩图片：边长不超过 MAX_SIDE，JPEG 质量递减直到不超过 MAX_BYTES */
public class PictureCompressUtils {
	private static final int MAX_SIDE = 1280;
	private static final int MAX_BYTES = 300 * 1024;

	public static byte[] getimage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// For 4000 by 3000: 4000 > 1280, then 2000 > 1280, then 1000 fits, so the sample is 4.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Tries qualities 90, 75, 60, 45 and 30 and stops there, so the result can still exceed
		// MAX_BYTES.
		while (out.size() > MAX_BYTES && quality > 30) {
			out.reset();
			quality -= 15;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		// Only the bytes are returned, so the pixels are freed here.
		bitmap.recycle();
		return out.toByteArray();
	}
}
