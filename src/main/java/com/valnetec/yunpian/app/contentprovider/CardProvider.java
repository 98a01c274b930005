/*
 * Publishes the card item table at CONTENT_URI; TableProvider does all reading, writing and
 * notification.
 */
package com.valnetec.yunpian.app.contentprovider;

import android.net.Uri;

import com.valnetec.yunpian.app.database.CardItemTable;

public class CardProvider extends TableProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.valnetec.yunpian.app.provider/card_item");

	public CardProvider() {
		super(CardItemTable.NAME, CONTENT_URI);
	}
}
