/*
 * Adds a read-only joined view on top of the plain friend table provider, and sends every change
 * notification to both URIs.
 */
package com.valnetec.yunpian.app.contentprovider;

import android.database.Cursor;
import android.net.Uri;

import com.valnetec.yunpian.app.database.FriendTable;
import com.valnetec.yunpian.app.database.UserTable;

/**
 * yy_friend at CONTENT_URI; EXTEND_CONTENT_URI reads (only) each friend row joined with the
 * yy_user row of its friend_uid.
 */
public class FriendProvider extends TableProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.valnetec.yunpian.app.friend_provider/yy_friend");
	public static final Uri EXTEND_CONTENT_URI = Uri.parse("content://com.valnetec.yunpian.app.friend_provider/extend");

	/**
	 * An inner join, so a friend whose friend_uid matches no user row is left out of the extended
	 * view.
	 */
	private static final String JOIN = FriendTable.NAME + " INNER JOIN " + UserTable.NAME + " ON "
			+ UserTable.NAME + "." + UserTable.COLUMN_UID + " = " + FriendTable.NAME + "." + FriendTable.COLUMN_FRIEND_UID;

	public FriendProvider() {
		super(FriendTable.NAME, CONTENT_URI);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Only an exact match of the extend URI uses the join; a URI with an id or path appended
		// falls through to the plain table.
		if (EXTEND_CONTENT_URI.equals(uri)) {
			return query(JOIN, uri, projection, selection, selectionArgs, sortOrder);
		}
		return super.query(uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	protected void notifyChange(Uri uri) {
		super.notifyChange(uri);
		super.notifyChange(EXTEND_CONTENT_URI);
	}
}
