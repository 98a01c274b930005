/*
 * Chooses one directory when constructed and writes files into it by name: "chat/file" under
 * external storage if mounted and writable, otherwise the app-private "file" directory.
 * writePicture saves bitmaps as JPEG, writeDecode saves raw bytes, and photoName supplies
 * timestamped names for photos. The directory stays fixed after construction even if storage state
 * changes.
 */
package com.valnetec.yunpian.app.util.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.valnetec.yunpian.app.YunPianApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Storage {

	private File mFile = null;

	public Storage() {
		getFile();
	}

	/** 是否有SDcard */
	private boolean hasSdcard() {
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)
				&& Environment.getExternalStorageDirectory().canWrite()) {
			return true;
		}
		return false;
	}

	/** 当前文件地址 */
	public String filePath() {
		return mFile.getPath();
	}

	/** 写照片 */
	public void writePicture(Bitmap imageBitmap, String name) throws IOException {
		// A null bitmap writes nothing and raises no error.
		if (imageBitmap != null) {
			String path = mFile.getPath() + "/" + name;
			FileOutputStream ostream = new FileOutputStream(path);
			try {
				// Quality 100 is the highest setting; the output is JPEG whatever extension the
				// name has.
				imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
			} finally {
				// Closing in finally releases the stream even when compress throws.
				ostream.close();
			}
		}
	}

	
	/** 写出解码后的数据 */
	public void writeDecode(String fileName, byte[] decodeByte)
			throws IOException {

		// Without writable external storage, the bytes replace an app-private file of that name
		// under filePath(), where the voice view plays it from; the external branch does the same.
		if (!hasSdcard()) {
			FileOutputStream fos = new FileOutputStream(filePath() + "/" + fileName);
			try {
				fos.write(decodeByte);
			} finally {
				fos.close();
			}
		} else {
			String filePath = mFile.getPath() + "/" + fileName;
			OutputStream out;
			out = new FileOutputStream(filePath);
			try {
				out.write(decodeByte);
				out.flush();
			} finally {
				out.close();
			}
		}
	}

	/** 生成基于时间戳的照片名 */
	public String photoName() {
		String timeStamp, photoName;
		// Names have one-second resolution, so two photos taken within the same second get the
		// same name and the later write overwrites the earlier file.
		timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		photoName = timeStamp + ".JPEG";
		return photoName;
	}

	/** 获取存放的路径 */
	private void getFile() {
		if (hasSdcard()) {
			String path = Environment.getExternalStorageDirectory().getPath()
					+ "/chat/file";
			mFile = new File(path);
			if (!mFile.exists()) {
				// mkdirs also creates any missing parent directories.
				mFile.mkdirs();
			}
		} else {
			mFile = YunPianApplication.getApplication().getBaseContext()
					.getDir("file", Context.MODE_PRIVATE);
		}
	}
}
