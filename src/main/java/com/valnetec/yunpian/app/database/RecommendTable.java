/*
 * Defines the table of recommended contacts. Each row links a user_id to a recommend_user_id with
 * a 32-character card_id, cached display fields (names, avatar, sort key, company, job), and type,
 * sort type, weight and mutual count. onCreate builds the table if it is absent. onUpgrade drops
 * it and rebuilds it empty for databases older than version 12.
 */
package com.valnetec.yunpian.app.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class RecommendTable {
	public static final String NAME = "recommend";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_USER_ID = "user_id";
	public static final String COLUMN_RECOMMEND_USER_ID = "recommend_user_id";
	public static final String COLUMN_CARD_ID = "card_id";
	public static final String COLUMN_AVATAR = "avatar";
	public static final String COLUMN_FIRST_NAME = "first_name";
	public static final String COLUMN_LAST_NAME = "last_name";
	public static final String COLUMN_SORT_KEY = "sort_key";
	public static final String COLUMN_COMPANY = "company";
	public static final String COLUMN_JOB = "job";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_SORT_TYPE = "sort_type";
	public static final String COLUMN_WEIGHT = "weight";
	public static final String COLUMN_MUTUAL_NUM = "mutual_num";
	public static final String COLUMN_CREATE_TIME = "create_time";

	/**
	 * An insert must supply user_id, recommend_user_id, card_id and type, which have no default.
	 * The name, company, job, sort_type, weight and mutual_num columns may be null, while avatar
	 * and sort_key fall back to an empty string.
	 */
	private static final String TABLE_CREATE = "create table IF NOT EXISTS "
			+ NAME + "(" + COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_USER_ID
			+ " INTEGER NOT NULL," + COLUMN_RECOMMEND_USER_ID
			+ " INTEGER NOT NULL," + COLUMN_CARD_ID + " CHAR(32) NOT NULL,"
			+ COLUMN_AVATAR + " VARCHAR(255) NOT NULL DEFAULT '',"
			+ COLUMN_FIRST_NAME + " VARCHAR(255) NULL," + COLUMN_LAST_NAME
			+ " VARCHAR(255) NULL," + COLUMN_SORT_KEY
			+ " VARCHAR(255) NOT NULL DEFAULT ''," + COLUMN_COMPANY
			+ " VARCHAR(511) NULL," + COLUMN_JOB + " VARCHAR(255) NULL,"
			+ COLUMN_TYPE + " TINYINT NOT NULL," + COLUMN_SORT_TYPE
			+ " TINYINT NULL," + COLUMN_WEIGHT + " INTEGER NULL,"
			+ COLUMN_MUTUAL_NUM + " INTEGER NULL," + COLUMN_CREATE_TIME
			+ " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(TABLE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(RecommendTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");

		// The warning above is logged on every upgrade, even at version 12 or higher when nothing
		// is dropped.
		if (oldVersion < 12) {
			database.execSQL("DROP TABLE IF EXISTS " + RecommendTable.NAME);
			onCreate(database);
		}
	}
}
