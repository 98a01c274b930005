/*
 * Serves RecommendTable through TableProvider: the whole table at CONTENT_URI, and one row at
 * CONTENT_URI plus its numeric _id.
 */
package com.valnetec.yunpian.app.contentprovider;

import android.net.Uri;

import com.valnetec.yunpian.app.database.RecommendTable;

public class RecommendContentProvider extends TableProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.valnetec.yunpian.app.recommend_provider/recommend");

	public RecommendContentProvider() {
		super(RecommendTable.NAME, CONTENT_URI);
	}
}
