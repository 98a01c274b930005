/*
 * Takes the application's ContentResolver at construction and keeps it in cr; addCardItem logs
 * that it started.
 */
package com.valnetec.yunpian.app.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.util.Log;

import com.valnetec.yunpian.app.YunPianApplication;

public class CardItemDao {

	private static final String TAG = CardItemDao.class.getSimpleName();
	
	private ContentResolver cr;
	
	public CardItemDao() {
		cr = YunPianApplication.getApplication().getContentResolver();
	}
	
	public void addCardItem(ContentValues values) {
		Log.i(TAG, " : start addCardItem");
	}
}
