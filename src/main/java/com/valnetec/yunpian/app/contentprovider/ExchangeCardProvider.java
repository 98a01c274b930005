/*
 * Publishes the exchange card table at CONTENT_URI; its authority must match the manifest entry
 * for TableProvider's handling to be reached.
 */
package com.valnetec.yunpian.app.contentprovider;

import android.net.Uri;

import com.valnetec.yunpian.app.database.new_friends.ExchangeCardTable;

public class ExchangeCardProvider extends TableProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.valnetec.yunpian.app.exchange_card_provider/exchange_card");

	public ExchangeCardProvider() {
		super(ExchangeCardTable.NAME, CONTENT_URI);
	}
}
