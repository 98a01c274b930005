/*
 * Defines a per-user cache table that stores one JSON text value per user_id, with no _id column;
 * the UNIQUE constraint keeps at most one row for each user_id.
 */
package com.valnetec.yunpian.app.database;

import android.database.sqlite.SQLiteDatabase;

public class GroupTable {
	public static final String NAME = "group_table";
	public static final String COLUMN_USER_ID = "user_id";
	public static final String COLUMN_JSON_DATA = "json_data";
	
	private static final String TABLE_CREATE = 
			"create table IF NOT EXISTS "+NAME+"("
				+COLUMN_USER_ID +" VARCHAR(16) NOT NULL DEFAULT '' UNIQUE,"
				+COLUMN_JSON_DATA + " Text NOT NULL DEFAULT '');";
	 
	  public static void onCreate(SQLiteDatabase database) {
	    database.execSQL(TABLE_CREATE);
	  }
	 
	  public static void onUpgrade(SQLiteDatabase database, int oldVersion, int
	      newVersion) {
		  // At version 11 and below the table is dropped and recreated empty.
		  if(oldVersion <= 11) {
			  database.execSQL("DROP TABLE IF EXISTS "+GroupTable.NAME);
			  onCreate(database);
		  }
	  }
}
