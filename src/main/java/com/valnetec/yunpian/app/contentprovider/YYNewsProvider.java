/*
 * Serves YYNewsTable through TableProvider: the whole table at CONTENT_URI, and one row at
 * CONTENT_URI plus its _id.
 */
package com.valnetec.yunpian.app.contentprovider;

import android.net.Uri;

import com.valnetec.yunpian.app.database.YYNewsTable;

public class YYNewsProvider extends TableProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.valnetec.yunpian.app.yy_news_provider/yy_news");

	public YYNewsProvider() {
		super(YYNewsTable.NAME, CONTENT_URI);
	}
}
