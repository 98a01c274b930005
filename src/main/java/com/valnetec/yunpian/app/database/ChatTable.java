/*
 * Declares the chats table's column names and its creation SQL; onCreate runs that statement on
 * the database it is given.
 */
package com.valnetec.yunpian.app.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Chat messages of ChatProvider: date in ms, from_me the direction, read the delivery status,
 * pid the packet id, valid 0 once a conversation is cleared.
 */
public class ChatTable {
	public static final String NAME = "chats";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_FROM_ME = "from_me";
	public static final String COLUMN_OTHER_JID = "other_jid";
	public static final String COLUMN_MYSELF_JID = "myself_jid";
	public static final String COLUMN_MESSAGE = "message";
	public static final String COLUMN_READ = "read";
	public static final String COLUMN_PID = "pid";
	public static final String COLUMN_VALID = "valid";

	/**
	 * IF NOT EXISTS lets the statement run on a database that already holds the table without
	 * failing. When an insert omits the column, valid starts at 1, and date, from_me, read and
	 * both jids start at 0.
	 */
	private static final String TABLE_CREATE = "create table IF NOT EXISTS " + NAME + "("
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COLUMN_DATE + " BIGINT NOT NULL DEFAULT 0,"
			+ COLUMN_FROM_ME + " TINYINT NOT NULL DEFAULT 0,"
			+ COLUMN_OTHER_JID + " INT NOT NULL DEFAULT 0,"
			+ COLUMN_MYSELF_JID + " INT NOT NULL DEFAULT 0,"
			+ COLUMN_MESSAGE + " TEXT,"
			+ COLUMN_READ + " TINYINT NOT NULL DEFAULT 0,"
			+ COLUMN_PID + " VARCHAR(64),"
			+ COLUMN_VALID + " TINYINT NOT NULL DEFAULT 1);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(TABLE_CREATE);
	}
}
