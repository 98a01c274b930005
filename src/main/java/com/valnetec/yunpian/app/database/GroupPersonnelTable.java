/*
 * Defines the table of group members, with one row per member holding the group id, a level, and
 * cached profile fields such as name, sort key, company, position, mobile, supply, demand and fan
 * count. onCreate builds the table if it is absent. onUpgrade drops it and rebuilds it empty for
 * databases at version 13 or below.
 */
package com.valnetec.yunpian.app.database;

import android.database.sqlite.SQLiteDatabase;

public class GroupPersonnelTable {
	public static final String NAME = "group_personnel_table";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_GROUP_ID = "group_id";
	public static final String COLUMN_LEVEL = "level";
	
	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_AVATAR = "avatar";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_SORT_KEY = "sort_key";
	public static final String COLUMN_COMPANY = "company";
	public static final String COLUMN_POSITION = "position";
	public static final String COLUMN_MOBILE = "mobile";
	
	
	public static final String COLUMN_SUPPLY = "supply";
	public static final String COLUMN_DEMAND = "demand";
	public static final String COLUMN_FANS = "fans";
	public static final String COLUMN_G_POSITION = "group_position";
	
	public static final String COLUMN_VALID = "valid";
	public static final String COLUMN_UPDATE_TIME = "update_time";
	
	/**
	 * uid is stored as text of up to 16 characters, not as an integer. group_id is the only column
	 * that is NOT NULL with no default, so an insert must give group_id and may omit every other
	 * column, with _id assigned by SQLite.
	 */
	private static final String TABLE_CREATE = 
			"create table IF NOT EXISTS "+NAME+"("
				+COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
				
				+COLUMN_GROUP_ID+" INTEGER NOT NULL,"
				+COLUMN_LEVEL + " INTEGER DEFAULT 0,"
				+COLUMN_UID + " VARCHAR(16) NOT NULL DEFAULT '',"
				+COLUMN_AVATAR + " TEXT DEFAULT '',"
				+COLUMN_NAME + " VARCHAR(50) NOT NULL DEFAULT '',"
				+COLUMN_SORT_KEY + "  VARCHAR(50) DEFAULT '',"
				+COLUMN_COMPANY + "  VARCHAR(100) DEFAULT '',"
				+COLUMN_POSITION + "  VARCHAR(100) DEFAULT '',"
				+COLUMN_MOBILE + "  VARCHAR(16) DEFAULT '',"

				+COLUMN_SUPPLY + "  TEXT DEFAULT '',"
				+COLUMN_DEMAND + "  TEXT DEFAULT '',"
				+COLUMN_FANS + "  INTEGER DEFAULT 0,"
				+COLUMN_G_POSITION + "  TEXT DEFAULT '',"
				
				+COLUMN_VALID + " TINYINT NOT NULL DEFAULT 0,"
				+COLUMN_UPDATE_TIME + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP );";
	 
	  public static void onCreate(SQLiteDatabase database) {
	    database.execSQL(TABLE_CREATE);
	  }
	 
	  public static void onUpgrade(SQLiteDatabase database, int oldVersion, int
	      newVersion) {
		  // The bound is inclusive, so a database at version 13 is rebuilt as well.
		  if(oldVersion <= 13) {
				  database.execSQL("DROP TABLE IF EXISTS "+GroupPersonnelTable.NAME);
				  onCreate(database);
			  }
	  }
}
