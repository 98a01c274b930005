package com.valnetec.yunpian.app.contentprovider;

import android.net.Uri;

import com.valnetec.yunpian.app.database.interaction.InteractionTable;

/**
 * Publishes the interaction table at CONTENT_URI; TableProvider does all query and change handling
 * from the table name and URI.
 */
public class InteractionContentProvider extends TableProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.valnetec.yunpian.app.interaction_provider/interaction");

	public InteractionContentProvider() {
		super(InteractionTable.NAME, CONTENT_URI);
	}
}
