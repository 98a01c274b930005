package com.valnetec.yunpian.app.contentprovider;

import android.content.ContentValues;
import android.net.Uri;

import com.valnetec.yunpian.app.database.ChatTable;

/**
 * Chat messages (table chats) at the URI the chat code also writes out in full.
 */
public class ChatProvider extends TableProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.valnetec.yunpian.app.xmpp.db.Chatss/chats");

	public ChatProvider() {
		super(ChatTable.NAME, CONTENT_URI);
	}

	/** The chat screen's observer reloads only the row a change names, so an insert names its row too. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri row = super.insert(uri, values);
		if (row != null) {
			notifyChange(row);
		}
		return row;
	}

	public static final class ChatConstants {
		public static final String[] PROJECTION = {ChatTable.COLUMN_ID, ChatTable.COLUMN_DATE, ChatTable.COLUMN_FROM_ME,
				ChatTable.COLUMN_OTHER_JID, ChatTable.COLUMN_MYSELF_JID, ChatTable.COLUMN_MESSAGE, ChatTable.COLUMN_READ,
				ChatTable.COLUMN_PID, ChatTable.COLUMN_VALID};
	}
}
