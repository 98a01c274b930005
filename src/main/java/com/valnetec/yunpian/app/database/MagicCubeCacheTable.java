/*
 * Defines a cache table of typed text content. Each row gets an _id assigned by SQLite and a
 * creation timestamp that SQLite fills in when the insert omits it. onUpgrade drops the table and
 * recreates it empty for databases at version 14 or below.
 */
package com.valnetec.yunpian.app.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MagicCubeCacheTable {
	public static final String NAME = "magic_cube_cache";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_CREATE_TIME = "create_time";
	
	/**
	 * The projection order gives cursor indexes 0 to 3: _id, type, content, create_time.
	 */
	public static final String[] PROJECTION = {COLUMN_ID, COLUMN_TYPE, COLUMN_CONTENT, COLUMN_CREATE_TIME};
  
	private static final String TABLE_CREATE = 
			"create table IF NOT EXISTS "+NAME+"("
				+COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
				+COLUMN_TYPE+" TINYINT NOT NULL,"
				+COLUMN_CONTENT + " TEXT NOT NULL DEFAULT '',"
				+COLUMN_CREATE_TIME + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP);";
	 
	  public static void onCreate(SQLiteDatabase database) {
	    database.execSQL(TABLE_CREATE);
	  }
	 
	  public static void onUpgrade(SQLiteDatabase database, int oldVersion, int
	      newVersion) {
	    Log.w(MagicCubeCacheTable.class.getName(), "Upgrading database from version "
	        + oldVersion + " to " + newVersion + ", which will destroy all old data");
	    
	    if(oldVersion <= 14) {
	    	database.execSQL("DROP TABLE IF EXISTS "+MagicCubeCacheTable.NAME);
	    	onCreate(database);
	    }
	  }
}
