package com.valnetec.yunpian.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valnetec.yunpian.app.YunPianApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

public class BitmapUtil {

	private static final int QR_SIZE = 400;

	/** A black-on-white QR code of content, or null when it can't be encoded. */
	public static Bitmap generateQRCode(String content) {
		try {
			Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
			int w = matrix.getWidth(), h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			LogUtil.e(e.getMessage());
			return null;
		}
	}

	/**
	 * A JPEG copy of the image at path, in the cache dir, lowered in quality (and halved in size if
	 * needed) until it is at most maxBytes. Returns path itself when it is already small enough or
	 * can't be read.
	 */
	public static String compressFile(String path, long maxBytes) {
		File src = new File(path);
		if (src.length() <= maxBytes) {
			return path;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return path;
		}
		File dest = new File(cacheDir(), System.currentTimeMillis() + "_" + src.getName() + ".jpg");
		try {
			int quality = 90;
			while (true) {
				FileOutputStream out = new FileOutputStream(dest);
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
				out.close();
				if (dest.length() <= maxBytes || bitmap.getWidth() < 100) {
					break;
				}
				if (quality > 50) {
					quality -= 20;
				} else {
					bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
				}
			}
			return dest.getAbsolutePath();
		} catch (IOException e) {
			LogUtil.e(e.getMessage());
			return path;
		}
	}

	/** Deletes the copies compressFile made. */
	public static void clearCacheDir() {
		File[] files = cacheDir().listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private static File cacheDir() {
		File dir = new File(YunPianApplication.getApplication().getCacheDir(), "compress");
		dir.mkdirs();
		return dir;
	}
}
