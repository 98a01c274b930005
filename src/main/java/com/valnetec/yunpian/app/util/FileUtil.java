package com.valnetec.yunpian.app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/** Copies everything from in to out; neither stream is closed. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		out.flush();
	}

	/** Copies everything from in to out, then closes both, also when the copy fails. */
	public static void copyAndClose(InputStream in, OutputStream out) throws IOException {
		try {
			copy(in, out);
		} finally {
			try {
				in.close();
			} finally {
				out.close();
			}
		}
	}

	/** Closes c if there is one; a failure to close is only logged. */
	public static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			LogUtil.e(e.toString());
		}
	}

	/** The size the provider gives for uri, or is.available() when it gives none. */
	public static long getContentSize(Context context, Uri uri, InputStream is) throws IOException {
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			try {
				int index = cursor.getColumnIndex(OpenableColumns.SIZE);
				if (index >= 0 && cursor.moveToFirst() && !cursor.isNull(index)) {
					return cursor.getLong(index);
				}
			} finally {
				cursor.close();
			}
		}
		return is.available();
	}

	/** The UTF-8 text of an asset, or null when it can't be read. */
	public static String readAssets(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(in, out);
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			LogUtil.e(e.getMessage());
			return null;
		}
	}
}
