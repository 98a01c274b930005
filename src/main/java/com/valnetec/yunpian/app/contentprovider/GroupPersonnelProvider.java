package com.valnetec.yunpian.app.contentprovider;

import android.net.Uri;

import com.valnetec.yunpian.app.database.GroupPersonnelTable;

/**
 * Publishes the group personnel table at CONTENT_URI; TableProvider does all query and change
 * handling from the table name and URI.
 */
public class GroupPersonnelProvider extends TableProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.valnetec.yunpian.app.group_personnel_provider/group_personnel");

	public GroupPersonnelProvider() {
		super(GroupPersonnelTable.NAME, CONTENT_URI);
	}
}
