/*
 * Holds the table name, column names, projection and SQL script for a SQLite table of friend
 * groups, and creates or rebuilds that table when onCreate or onUpgrade is called with the open
 * database.
 */
package com.valnetec.yunpian.app.database;

import android.database.sqlite.SQLiteDatabase;

public class FriendGroupTable {
	public static final String NAME = "friend_group_table";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_USER_ID = "user_id";
	public static final String COLUMN_GROUP_ID = "group_id";
	public static final String COLUMN_GROUP_NAME = "group_name";
	public static final String COLUMN_CREATE_TIME = "create_time";
	
	/**
	 * Column order here fixes each column's index in a cursor queried with this projection; for
	 * example, COLUMN_GROUP_NAME is index 3.
	 */
	public static final String[] PROJECTION = 
		{COLUMN_ID, COLUMN_USER_ID, COLUMN_GROUP_ID, COLUMN_GROUP_NAME, COLUMN_CREATE_TIME};
  
	private static final String TABLE_CREATE = 
			"create table IF NOT EXISTS "+NAME+"("
				+COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
				+COLUMN_USER_ID+" INTEGER NOT NULL,"
				+COLUMN_GROUP_ID + " INTEGER NOT NULL,"
				+COLUMN_GROUP_NAME + " TEXT,"
				+COLUMN_CREATE_TIME + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP);";
	 
	  public static void onCreate(SQLiteDatabase database) {
	    database.execSQL(TABLE_CREATE);
	  }
	 
	  public static void onUpgrade(SQLiteDatabase database, int oldVersion, int
	      newVersion) {
		  // Databases older than version 12 lose every row here, because the table is dropped and
		  // recreated empty; from version 12 on it is left as it is.
		  if(oldVersion < 12) {
			  database.execSQL("DROP TABLE IF EXISTS "+FriendGroupTable.NAME);
			  onCreate(database);
		  }
	  }
}
