/*
 * Serves SyncContactsTable through TableProvider: the whole table at CONTENT_URI, and one row at
 * CONTENT_URI plus its numeric _id.
 */
package com.valnetec.yunpian.app.contentprovider;

import android.net.Uri;

import com.valnetec.yunpian.app.database.SyncContactsTable;

public class SyncContactsProvider extends TableProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.valnetec.yunpian.app.sync_contacts_provider/sync_contacts");

	public SyncContactsProvider() {
		super(SyncContactsTable.NAME, CONTENT_URI);
	}
}
