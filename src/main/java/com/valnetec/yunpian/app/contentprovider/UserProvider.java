package com.valnetec.yunpian.app.contentprovider;

import android.net.Uri;

import com.valnetec.yunpian.app.database.UserTable;

public class UserProvider extends TableProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.valnetec.yunpian.app.user_provider/yy_user");

	public UserProvider() {
		super(UserTable.NAME, CONTENT_URI);
	}

	/**
	 * Users are also read through FriendProvider's join, so its loaders refresh too.
	 */
	@Override
	protected void notifyChange(Uri uri) {
		super.notifyChange(uri);
		super.notifyChange(FriendProvider.EXTEND_CONTENT_URI);
	}
}
