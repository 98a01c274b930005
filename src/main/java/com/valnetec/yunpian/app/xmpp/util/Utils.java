/*
 * Singleton image helper for chat. comp scales a bitmap down so its longer side is at most 800
 * pixels; getimage decodes a file at a power-of-two reduced size and caches it by path in a map
 * that only clearCeach empties.
 */
package com.valnetec.yunpian.app.xmpp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天图片：压缩、按控件大小解码并缓存
 */
public class Utils {

	private static final int MAX_SIDE = 800;
	private static final int THUMB_SIDE = 240;
	private static Utils mInstance;
	private final Map<String, Bitmap> mCache = new HashMap<String, Bitmap>();

	public static synchronized Utils getInstance() {
		if (mInstance == null) {
			mInstance = new Utils();
		}
		return mInstance;
	}

	/** 等比缩小到最长边不超过 800 像素 */
	public Bitmap comp(Bitmap bitmap) {
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (side <= MAX_SIDE) {
			return bitmap;
		}
		// Example: 1600 by 1200 gives scale 0.5 and a result of 800 by 600.
		float scale = (float) MAX_SIDE / side;
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}

	/** 解码 path 的缩略图（缓存）；文件不存在或无法解码时为 null */
	public synchronized Bitmap getimage(ImageView view, String path) {
		if (path == null) {
			return null;
		}
		// Keyed by path alone, so the size chosen for the first view is reused for later views.
		Bitmap bitmap = mCache.get(path);
		if (bitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// This first pass reads only the dimensions and allocates no pixels.
			BitmapFactory.decodeFile(path, options);
			int side = Math.max(options.outWidth, options.outHeight);
			// The larger of 240 and the view's bigger side; a view not yet laid out has size 0, so
			// 240 applies.
			int target = Math.max(THUMB_SIDE, Math.max(view.getWidth(), view.getHeight()));
			options.inSampleSize = 1;
			// Doubles while the halved result still reaches the target: a 2000-pixel side with
			// target 240 stops at 8, giving 250 pixels.
			while (side / (options.inSampleSize * 2) >= target) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, options);
			// A failed decode is not cached, so the next call tries again.
			if (bitmap != null) {
				mCache.put(path, bitmap);
			}
		}
		return bitmap;
	}

	public synchronized void clearCeach() {
		mCache.clear();
	}
}
