package com.valnetec.yunpian.app.contentprovider;

import android.net.Uri;

import com.valnetec.yunpian.app.database.new_friends.NewFriendsTable;

public class NewFriendsProvider extends TableProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.valnetec.yunpian.app.new_friends_provider/new_friends");

	public NewFriendsProvider() {
		super(NewFriendsTable.NAME, CONTENT_URI);
	}
}
