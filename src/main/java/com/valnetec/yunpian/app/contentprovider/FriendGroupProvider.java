/*
 * Publishes the friend group table at CONTENT_URI; TableProvider does all query and change
 * handling from the name and URI given.
 */
package com.valnetec.yunpian.app.contentprovider;

import android.net.Uri;

import com.valnetec.yunpian.app.database.FriendGroupTable;

public class FriendGroupProvider extends TableProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.valnetec.yunpian.app.friend_group_provider/friend_group");

	public FriendGroupProvider() {
		super(FriendGroupTable.NAME, CONTENT_URI);
	}
}
