package com.valnetec.yunpian.app.contentprovider;

import android.net.Uri;

import com.valnetec.yunpian.app.database.new_friends.NewFriendsTable;

public class NewFriendsProvider extends TableProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.valnetec.yunpian.app.new_friends_provider/new_friends");
	/** The older store of new friends, filled by the card sync (NewFriendSyncService) and read through NewFriendsDb. */
	public static final Uri SYNC_CONTENT_URI = Uri.parse("content://com.valnetec.yunpian.app.new_friends_provider/new_friends_table");

	public NewFriendsProvider() {
		super(NewFriendsTable.NAME, CONTENT_URI);
	}

	@Override
	protected String table(Uri uri) {
		return "new_friends_table".equals(uri.getPathSegments().get(0)) ? "new_friends_table" : super.table(uri);
	}
}
