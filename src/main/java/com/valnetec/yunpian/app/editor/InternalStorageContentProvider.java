/*
 * Serves one fixed file in the app's internal files directory through a content URI, so another
 * app such as the camera can write into it by opening CONTENT_URI. Every URI under the provider
 * leads to the same file; openFile creates it when missing and hands back a read-write descriptor,
 * while query, insert, delete and update do nothing.
 */
package com.valnetec.yunpian.app.editor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 没有外部存储时，让相机把照片写进应用内部目录的临时文件（HeadImageFragment.TEMP_PHOTO_FILE_NAME）
 */
public class InternalStorageContentProvider extends ContentProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://com.valnetec.yunpian.app.internal_storage/");

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The uri and mode arguments are ignored, so any request opens this one file, whose name
		// is shared with HeadImageFragment.
		File file = new File(getContext().getFilesDir(), HeadImageFragment.TEMP_PHOTO_FILE_NAME);
		try {
			// createNewFile makes an empty file only when none exists, so an existing file is kept
			// as it is; an IOException is rethrown as FileNotFoundException, the only checked
			// exception openFile may declare.
			file.createNewFile();
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		}
		// Opened read-write whatever mode the caller asked for.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
	}

	@Override
	public String getType(Uri uri) {
		// Every URI reports JPEG, the kind of photo written into the file.
		return "image/jpeg";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
