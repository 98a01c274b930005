/*
 * Publishes the chat show table at CONTENT_URI; TableProvider does all query and change handling
 * from the table name and URI.
 */
package com.valnetec.yunpian.app.contentprovider;

import android.net.Uri;

import com.valnetec.yunpian.app.database.ChatShowTable;

public class ChatShowProvider extends TableProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.valnetec.yunpian.app.chat_show_provider/chat_show");

	public ChatShowProvider() {
		super(ChatShowTable.NAME, CONTENT_URI);
	}
}
