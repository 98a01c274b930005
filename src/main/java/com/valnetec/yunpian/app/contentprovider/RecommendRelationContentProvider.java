/*
 * Serves RecommendRelationTable through TableProvider, where a URI ending in a numeric segment,
 * such as CONTENT_URI/5, limits the operation to that _id.
 */
package com.valnetec.yunpian.app.contentprovider;

import android.net.Uri;

import com.valnetec.yunpian.app.database.recommend_relation.RecommendRelationTable;

public class RecommendRelationContentProvider extends TableProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.valnetec.yunpian.app.recommend_relation_provider/recommend_relation");

	public RecommendRelationContentProvider() {
		super(RecommendRelationTable.NAME, CONTENT_URI);
	}
}
