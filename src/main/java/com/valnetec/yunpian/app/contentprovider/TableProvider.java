/*
 * Maps ContentProvider calls onto one SQLite table of the shared DatabaseHelper database.
 * table(uri) picks the table, and where and args turn a trailing numeric path segment into an _id
 * filter. Each write that changes at least one row calls notifyChange, so cursors that query
 * registered on the same URI are told to reload. Subclasses pass a table name and may override
 * table or notifyChange.
 */
package com.valnetec.yunpian.app.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.valnetec.yunpian.app.database.DatabaseHelper;

/**
 * One table of DatabaseHelper's database behind CONTENT_URI (content://authority/path) and its
 * rows (CONTENT_URI/_id). Each change notifies the URI it was made on, so loaders refresh.
 */
public abstract class TableProvider extends ContentProvider {
	private final String mTable;

	protected TableProvider(String table, Uri contentUri) {
		mTable = table;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/** The table behind the URI. */
	protected String table(Uri uri) {
		return mTable;
	}

	public SQLiteDatabase getDbHandle() {
		return DatabaseHelper.getInstance(getContext()).getWritableDatabase();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The table comes from table(uri), not from mTable directly, so a subclass override can
		// route some paths to another table.
		return query(table(uri), uri, projection, selection, selectionArgs, sortOrder);
	}

	protected Cursor query(String table, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = getDbHandle().query(table, projection, where(uri, selection), args(uri, selectionArgs),
				null, null, sortOrder);
		// Ties the cursor to the queried URI, so a later notifyChange on that URI makes loaders
		// holding this cursor query again.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = getDbHandle().insert(table(uri), null, values);
		// SQLiteDatabase.insert returns -1 when the row could not be written; the caller then gets
		// null and no notification is sent.
		if (id < 0) {
			return null;
		}
		notifyChange(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	/**
	 * Sync batches: a row that clashes with a stored one (same _id or unique key) replaces it.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase db = getDbHandle();
		int count = 0;
		// The whole batch runs in one transaction and commits once. insertWithOnConflict reports a
		// failed row as -1, so that row is only left out of the count and the other rows still
		// commit.
		db.beginTransaction();
		try {
			for (ContentValues value : values) {
				if (db.insertWithOnConflict(table(uri), null, value, SQLiteDatabase.CONFLICT_REPLACE) >= 0) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Sends a single notification for the whole batch instead of one per row, and none if
		// nothing was written.
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = getDbHandle().update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = getDbHandle().delete(table(uri), where(uri, selection), args(uri, selectionArgs));
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	protected void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	private static boolean isRow(Uri uri) {
		return uri.getPathSegments().size() > 1 && TextUtils.isDigitsOnly(uri.getLastPathSegment());
	}

	private static String where(Uri uri, String selection) {
		if (!isRow(uri)) {
			return selection;
		}
		// The parentheses keep an OR inside the caller's selection from escaping the _id filter.
		// For example, "a = ? OR b = ?" becomes "_id = ? AND (a = ? OR b = ?)".
		return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		if (!isRow(uri)) {
			return selectionArgs;
		}
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		// The id goes first because it fills the leading "_id = ?". For example, /42 with the args
		// ["7"] gives ["42", "7"].
		args[0] = uri.getLastPathSegment();
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, n);
		}
		return args;
	}
}
