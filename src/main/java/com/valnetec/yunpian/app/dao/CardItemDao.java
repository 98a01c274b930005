/*
 * Writes card_item rows through CardProvider's content resolver and, for a first load, directly
 * through DatabaseHelper's SQLite database. The two bulkInsertOrUpdate methods load the current
 * account's rows and copy the _id of any row with the same item_id onto the incoming item. They
 * then pass the whole list to bulkInsertCardItem, which updates items whose _id is above 0 and
 * bulk inserts the rest. When the user has no rows at all, initInSert writes everything as
 * multi-row INSERT statements in one transaction. The two delete methods first flag rows by
 * card_id and then remove the matched rows that belong to other owners.
 */
package com.valnetec.yunpian.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.CardProvider;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.database.DatabaseHelper;
import com.valnetec.yunpian.app.pinyin.ChineseToPinyinHelper;
import com.valnetec.yunpian.app.util.AppUtil;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CardItemDao {
	/**
	 * Application context from YunPianApplication, used only to reach the content resolver and the
	 * database helper.
	 */
	private Context mContext;

	public CardItemDao() {
		super();
		mContext = YunPianApplication.getApplication();
	}

	/**
	 * 
	 * <p>
	 * (bulk insert CardItem) 已有_id的卡片做更新，其余批量插入
	 * </p>
	 * 
	 * @param cardItems
	 */
	public void bulkInsertCardItem(final List<CardItem> cardItems) {
		// Zero-length array used as the toArray type template, so toArray allocates a new array
		// sized to the list.
		final ContentValues[] contentValus = {};
		List<ContentValues> contentValusList = new ArrayList<ContentValues>();
		for (int i = 0, size = cardItems.size(); i < size; i++) {
			CardItem item = cardItems.get(i);
			ContentValues values = new ContentValues();

			values.put("holder", item.holder);
			values.put("owner", item.owner);
			values.put("card_id", item.card_id);
			values.put("mirror_card_id", item.mirror_card_id);
			values.put("face", item.face);
			values.put("item_id", item.item_id);

			values.put("type", item.type);

			values.put("label", item.label);
			values.put("data0", item.data0);
			values.put("data1", item.data1);
			// For type 15 cards, data1 is replaced by the pinyin of data0, overwriting the value
			// put just above.
			if (15 == item.type) {
				String pinyin = ChineseToPinyinHelper.getPinyin(values.getAsString("data0"));
				values.put("data1", pinyin);
			}
			values.put("data2", item.data2);
			values.put("data3", item.data3);
			values.put("data4", item.data4);
			values.put("flag", item.flag);
			
			String now = CommonUtil.getCurrentTimeStamp();
			// New items get create_time and sync_status 1; existing ones keep the caller's
			// last_modified and get sync_status 0.
			if (item.mIsNew) {
				values.put("create_time", now);
				values.put("sync_status", 1);
			} else {
				values.put("last_modified", item.last_modified);
				values.put("sync_status", 0);
			}

			// Items carrying a database _id are updated one by one. When flag is 0, flag and
			// sync_status are dropped from the values, so the row keeps its stored values for
			// those columns.
			if (item._id > 0) {
				if(item.flag == 0){
					values.remove("flag");
					values.remove("sync_status");
				}
				String where = "_id = ?";
				String[] selectionArgs = { item._id + "" };
				mContext.getContentResolver().update(CardProvider.CONTENT_URI, values, where, selectionArgs);
			} else {
				contentValusList.add(values);
			}
		}

		ContentValues[] contentValues = contentValusList.toArray(contentValus);
		if (contentValues.length > 0) {
			mContext.getContentResolver().bulkInsert(CardProvider.CONTENT_URI, contentValues);
		}
	}

	/**
	 * Runs all inserts in one transaction that commits only if every statement succeeds. An
	 * exception is printed and the transaction is rolled back in finally, so the caller gets no
	 * error and no rows.
	 */
	public void initInSert(List<CardItem> cardItems) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(mContext);
		SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
		sqlDB.beginTransaction();
		ArrayList<String> sqlList = new ArrayList<String>();
		
		try {
			int size = cardItems.size();
			// An available-memory value below 400 switches on low-memory mode: a garbage
			// collection is requested, and pending rows are flushed in smaller groups.
			long availMemory = AppUtil.getAvailMemory();
			boolean isLowMemory = false;
			if(availMemory < 400){
				isLowMemory = true;
				System.gc();
			}
			// The column list must stay in the same order as the value tuple built below.
			String intxt = "insert into card_item(holder,owner,card_id,mirror_card_id,face,item_id,type,label,data0,data1,data2,data3,data4,flag,sync_status,last_modified,create_time) values ";
			String now = CommonUtil.getCurrentTimeStamp();
			for (int i = 0; i < size; i++) {
				CardItem item = cardItems.get(i);
				// New items get create_time now and last_modified 0; the others get create_time 0
				// and their own last_modified.
				String dateTime = "0";
				String lastModified = "0";
				int syncStatus = 0;
				if (item.mIsNew) {
					dateTime = now;
					syncStatus = 1;
				} else {
					lastModified = item.last_modified + "";
					syncStatus = 0;
				}
				// Text columns go through sqlText, which wraps them in single quotes; numbers are
				// joined as they are. A null text field is written as SQL NULL, except label and
				// mirror_card_id, which are NOT NULL and take their '' default.
				String sb = "(" + item.holder + "," + 
							item.owner + "," + 
							sqlText(item.card_id) + "," + 
							sqlText(item.mirror_card_id == null ? "" : item.mirror_card_id) + "," + 
							item.face + "," + 
							sqlText(item.item_id) + "," + 
							item.type + "," + 
							sqlText(item.label == null ? "" : item.label) + "," + 
							sqlText(item.data0) + "," + 
							sqlText(item.data1) + "," + 
							sqlText(item.data2) + "," + 
							sqlText(item.data3) + "," + 
							sqlText(item.data4) + "," + 
							item.flag + "," + 
							syncStatus + "," + 
							lastModified + "," + 
							dateTime + ")";
				sqlList.add(sb);
				// In low-memory mode the pending rows are written whenever their count reaches 2 *
				// availMemory / 3; for example, availMemory 300 flushes every 200 rows.
				if (isLowMemory && sqlList.size() == 2L * availMemory / 3) {
					insertSql(sqlList, sqlDB, intxt);
					sqlList.clear();
					System.gc();
				}
			}

			// Writes whatever remains; an empty list executes no statement.
			insertSql(sqlList, sqlDB, intxt);
			sqlDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqlList.clear();
			sqlDB.endTransaction();
		}
	}

	// 转义SQL字符串字面量中的单引号
	private static String sqlText(Object value) {
		if (value == null) {
			return "NULL";
		}
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Joins the row tuples after the INSERT prefix and executes when index i is a nonzero multiple
	 * of 490 or is the last index. The first statement holds indexes 0–490, which is 491 rows,
	 * later ones hold 490 rows and the last holds the remainder. Failures are rethrown so that
	 * initInSert abandons the transaction.
	 */
	private void insertSql(ArrayList<String> sqlList, SQLiteDatabase sqlDB, String intxt) {
		StringBuilder temp = new StringBuilder();
		temp.append(intxt);
		try {
			boolean isExecuted = false;
			int size = sqlList.size();
			for (int i = 0; i < size; i++) {
				if (isExecuted) {
					temp.append(",");
				}
				temp.append(sqlList.get(i));
				isExecuted = true;
				// 每491条或最后一条时执行一次批量插入
				if ((i != 0 && i % 490 == 0) || i == (size - 1)) {
					sqlDB.execSQL(temp.toString());
					isExecuted = false;
					temp = new StringBuilder();
					temp.append(intxt);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * 
	 * <p>
	 *              按item_id判断卡片本地数据是否存在,存在则作为更新,不存在则作为插入操作.
	 *              本地没有当前用户的卡片时直接批量插入.
	 * </p>
	 * 
	 * @param cardItems
	 * @param tag
	 * @return 本地不存在的卡片, cardItems为空时返回null
	 */
	public List<CardItem> bulkInsertOrUpdateItems(final List<CardItem> cardItems, String tag) {
			
		// Null or empty input returns null rather than an empty list.
		if(cardItems == null || cardItems.isEmpty()){
			return null;
		}
		final List<CardItem> existCardItems = new ArrayList<CardItem>();
		List<CardItem> addCardItems = new ArrayList<CardItem>();
		String[] projection = CardItem.PROJECTION;
		String where = "holder = ?";
		// Existing rows are limited to those whose holder is the current account's user.
		String[] selectionArgs = new String[] { YunPianApplication.getApplication().getAccount().getUserId() + ""};
		Cursor cursor = mContext.getContentResolver().query(CardProvider.CONTENT_URI, projection, where, selectionArgs,
				null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				CardItem card = new CardItem(cursor);
				existCardItems.add(card);
			}
		}
		closeCursor(cursor);
		
		LogUtil.i("existCardItems size : " + existCardItems.size());
		
				
		// With no local rows, every item goes through initInSert and the returned list stays
		// empty.
		if(existCardItems.isEmpty()){			
			initInSert(cardItems); 
		}else{
			// 判断items在本地数据库是否已经保存
			for (CardItem addCard : cardItems) {
				boolean isExist = false;
				for (CardItem existCard : existCardItems) {
				    //本地卡片已存在并为同步上传状态或本地删除字段未置为可删除时都不能插入新卡片
					if (addCard.item_id.equals(existCard.item_id) 
							&& (existCard.syncStatus == 1 
							|| existCard.flag != 1)) {
						isExist = true;
						addCard._id = existCard._id;
						LogUtil.i("isExist : " + existCard.toString());
						// A stored flag of 0 is copied so that bulkInsertCardItem strips flag and
						// sync_status from the update.
						if(existCard.flag == 0){
							addCard.flag = existCard.flag;
						}
						break;
					}
				}

				if (!isExist) {
					addCardItems.add(addCard);
				}
			}
			
			for (CardItem cardItem : cardItems) {
				LogUtil.i("_id :" + cardItem._id);
			}
			
			// The whole list is written: matched items are updated by _id and the rest inserted.
			// addCardItems is only returned to the caller.
			bulkInsertCardItem(cardItems);
		}
		
		return addCardItems;
	}

	/**
	 * Same matching as bulkInsertOrUpdateItems, but limited to rows of one owner, with no
	 * initInSert path and no return value.
	 */
	public void bulkInsertOrUpdateByCardDetail(final List<CardItem> cardItems, int owner, String tag) {
		if(cardItems == null || cardItems.isEmpty()){
			return ;
		}
		final List<CardItem> existCardItems = new ArrayList<CardItem>();
		String[] projection = CardItem.PROJECTION;
		// The owner number is joined into the clause, while holder is bound as an argument.
		String where = "holder = ?" + " and " + "owner = " + owner;
		String[] selectionArgs = new String[] { YunPianApplication.getApplication().getAccount().getUserId() + ""};
		Cursor cursor = mContext.getContentResolver().query(CardProvider.CONTENT_URI, projection, where, selectionArgs,
				null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				CardItem card = new CardItem(cursor);
				existCardItems.add(card);
			}
		}
		closeCursor(cursor);
		
			// 判断items在本地数据库是否已经保存
			for (CardItem addCard : cardItems) {
				for (CardItem existCard : existCardItems) {
					//本地卡片已存在并为同步上传状态或本地删除字段未置为可删除时作为更新
					if (addCard.item_id.equals(existCard.item_id) 
							&& (existCard.syncStatus == 1 
									|| existCard.flag != 1)) {
						addCard._id = existCard._id;
						break;
					}
				}
			}
			
			bulkInsertCardItem(cardItems);
	}

	/**
	 * 
	 * <p>(批量卡片删除, 做本地数据彻底清理)
	 * </p><p>
	 *    1. 置为可删除
	 *    2. 更改为最新同步状态
	 *    3. 删除type不为1且不属于当前用户及owner不为0的卡片
	 * </p>
	 * @param cardIds
	 */
	public void bulkReallyDeleteCardItem(List<String> cardIds){
		int user_id = YunPianApplication.getApplication().getAccount().getUserId();
			ContentValues values = new ContentValues();
			values.put("sync_status", 0);
			values.put("flag", 1);
			StringBuffer where = new StringBuffer();
			where.append("card_id IN ( ");
			// One "?" is added per id; for two ids the clause becomes "card_id IN (  ? , ?  ) ".
			String[] selectionArgs = new String[cardIds.size()];
			int i = 0;
			for (i = 0; i < cardIds.size(); i++) {
				where.append(" ? ,");
				selectionArgs[i] = cardIds.get(i);
			}
			// The trailing comma is removed only when at least one placeholder was added.
			if (i > 0) {
				where = where.deleteCharAt(where.lastIndexOf(","));
			}
			where.append(" ) ");
			
			mContext.getContentResolver().update(CardProvider.CONTENT_URI, values, where.toString(), selectionArgs);
			//删除别人的卡片(type为1的除外)
			where.append(" AND type != 1");
			where.append(" AND owner != " + user_id);
			where.append(" AND owner != " + "0");
			mContext.getContentResolver().delete(CardProvider.CONTENT_URI, where.toString(),
					selectionArgs);
	}
	/**
	 * <p>
	 * 删除卡片.操作流程<p>
	 * <p>
	 *    1. 将sync_status设为1，flag设为1（可彻底删除标识）<p>
	 *    2. 删除type不为1、2且不属于当前用户及owner不为0的卡片 <br>
	 * </p>
	 * @param cardIds 卡片id
	 */
	public void bulkDeleteCardItem(List<String> cardIds) {
		
		if(cardIds == null || cardIds.isEmpty()){
			return ;
		}
		int user_id = YunPianApplication.getApplication().getAccount().getUserId();
		ContentValues values = new ContentValues();
		values.put("sync_status", 1);
		values.put("flag", 1);
		StringBuffer where = new StringBuffer();
		where.append("card_id IN ( ");
		String[] selectionArgs = new String[cardIds.size()];
		int i = 0;
		for (i = 0; i < cardIds.size(); i++) {
			where.append(" ? ,");
			selectionArgs[i] = cardIds.get(i);
		}
		if (i > 0) {
			where = where.deleteCharAt(where.lastIndexOf(","));
		}
		where.append(" ) ");
		
		mContext.getContentResolver().update(CardProvider.CONTENT_URI, values, where.toString(), selectionArgs);
		//删除别人的卡片(type为1、2的除外)
		where.append(" AND type != 1");
		where.append(" AND type != 2");
		where.append(" AND owner != " + user_id);
		where.append(" AND owner != " + "0");
		mContext.getContentResolver().delete(CardProvider.CONTENT_URI, where.toString(),
				selectionArgs);
	}

	private void closeCursor(Cursor cursor) {
		if (null != cursor) {
			cursor.close();
		}
	}
}
