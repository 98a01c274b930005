/*
 * Publishes the behaviour table at CONTENT_URI; TableProvider does all query and change handling
 * from the table name and URI.
 */
package com.valnetec.yunpian.app.contentprovider;

import android.net.Uri;

import com.valnetec.yunpian.app.database.BehaviorTable;

public class BehaviorProvider extends TableProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.valnetec.yunpian.app.behavior_provider/behavior");

	public BehaviorProvider() {
		super(BehaviorTable.NAME, CONTENT_URI);
	}
}
