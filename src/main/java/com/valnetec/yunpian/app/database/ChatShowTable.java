/*
 * Defines the local SQLite cache table for chat_show: its table and column names, plus the
 * statements that create it and rebuild it on upgrade. DatabaseHelper calls onCreate for a fresh
 * database and onUpgrade with the stored and target versions.
 */
package com.valnetec.yunpian.app.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * @funciton ChatShowTable是对chat_show的本地缓存
 */
public class ChatShowTable {
	public static final String NAME = "chat_show_table";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_USER_ID = "user_id";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_SUB_TYPE = "sub_type";
	public static final String COLUMN_CONTENT_URL = "content_url";
	public static final String COLUMN_IMAGE_URL = "image_url";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_CREATE_TIME = "create_time";
	public static final String COLUMN_FLAG = "flag";
	public static final String COLUMN_MICROSECONDS = "microseconds";

	public static void onCreate(SQLiteDatabase database) {
		// Every column except _id is NOT NULL with a default: empty text, 0, or the current time
		// for create_time. An insert may therefore name only the columns it sets.
		final String TABLE_CREATE = "create table IF NOT EXISTS " + NAME
				+ "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ COLUMN_USER_ID + " VARCHAR(16) NOT NULL DEFAULT ''," +
				COLUMN_TYPE + " VARCHAR(16) NOT NULL DEFAULT ''," +
				COLUMN_SUB_TYPE + " VARCHAR(16) NOT NULL DEFAULT ''," +
				COLUMN_CONTENT_URL + " VARCHAR(256) NOT NULL DEFAULT ''," +
				COLUMN_IMAGE_URL + " VARCHAR(256) NOT NULL DEFAULT ''," +
				COLUMN_TITLE + " VARCHAR(128) NOT NULL DEFAULT ''," +
				COLUMN_CREATE_TIME + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP," +
				COLUMN_FLAG + " TINYINT NOT NULL DEFAULT 0," +
				COLUMN_MICROSECONDS + " INT(32) NOT NULL DEFAULT 0" +
				");";

		database.execSQL(TABLE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		// Upgrading from any version below 4 drops the table, with its cached rows, and recreates
		// it. From 4 upward, for example 4 to 19, the table is kept unchanged.
		if (oldVersion < 4) {
			database.execSQL("DROP TABLE IF EXISTS " + NAME);
			onCreate(database);
		}
	}
}
