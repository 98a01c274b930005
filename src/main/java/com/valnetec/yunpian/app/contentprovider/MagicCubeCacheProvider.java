/*
 * Serves MagicCubeCacheTable through TableProvider: whole-table operations at CONTENT_URI, and a
 * single row at CONTENT_URI followed by its numeric _id.
 */
package com.valnetec.yunpian.app.contentprovider;

import android.net.Uri;

import com.valnetec.yunpian.app.database.MagicCubeCacheTable;

public class MagicCubeCacheProvider extends TableProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.valnetec.yunpian.app.magic_cube_cache_provider/magic_cube_cache");

	public MagicCubeCacheProvider() {
		super(MagicCubeCacheTable.NAME, CONTENT_URI);
	}
}
