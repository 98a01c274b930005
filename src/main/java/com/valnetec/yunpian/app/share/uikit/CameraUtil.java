/*
 * Photo capture through the system camera. takePhoto records the target file name in a static
 * field and in shared preferences, then asks the camera to write the photo to dir/name.
 * getResultPhotoPath recovers that path when the result comes back, even if the process was
 * recreated meanwhile.
 */
package com.valnetec.yunpian.app.share.uikit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照：相机把照片写到指定文件，返回后取回该文件的路径
 */
public class CameraUtil {

	/**
	 * Lost if the process dies while the camera app is in front. The preferences copy below covers
	 * that case.
	 */
	private static String sPhotoName;

	private static final String PREFS_NAME = "camera_util";
	private static final String KEY_PHOTO_NAME = "photo_name";

	public static void takePhoto(Activity activity, String dir, String name, int requestCode) {
		sPhotoName = name;
		// commit writes synchronously, so the name is on disk before the camera activity starts.
		activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_PHOTO_NAME, name).commit();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, name)));
		activity.startActivityForResult(intent, requestCode);
	}

	/** 拍照结果的文件路径：相机给出的地址，否则为 dir 下 takePhoto 时的文件名 */
	public static String getResultPhotoPath(Context context, Intent data, String dir) {
		// A file Uri returned by the camera wins. Other schemes, such as content Uris, fall
		// through to the saved name.
		if (data != null && data.getData() != null && "file".equals(data.getData().getScheme())) {
			return data.getData().getPath();
		}
		String name = sPhotoName;
		// If neither copy has a name, new File(dir, null) throws NullPointerException.
		if (name == null) {
			name = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_PHOTO_NAME, null);
		}
		return new File(dir, name).getPath();
	}
}
