/*
 * Defines the friend table, keyed by _id, with a unique index on the pair uid and friend_uid so
 * that each pair appears at most once. The create script holds two statements in one string, which
 * onCreate splits and runs one at a time. onUpgrade reruns that script for databases older than
 * version 19.
 */
package com.valnetec.yunpian.app.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class FriendTable {
	public static final String NAME = "yy_friend";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_FRIEND_UID = "friend_uid";
	public static final String COLUMN_CATEGORY = "category";
	public static final String COLUMN_SOURCE_TYPE = "source_type";
	public static final String COLUMN_CUSTOM_GROUP = "custom_group";
	public static final String COLUMN_ALIAS = "alias";
	public static final String COLUMN_LAST_MODIFIED = "last_modified";
	public static final String COLUMN_CREATE_TIME_STAMP = "create_timestamp";
	public static final String COLUMN_CREATE_TIME = "create_time";
	
	
	
	/**
	 * The semicolons after each statement matter, because onCreate splits the script on them.
	 * create_timestamp is NOT NULL with no default, so every insert must supply it.
	 */
	public static final String TABLE_CREATE = 
			"create table IF NOT EXISTS "+NAME+"("
			+COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
			+COLUMN_UID+" INT NOT NULL DEFAULT 0,"
			+COLUMN_FRIEND_UID+" INT NOT NULL DEFAULT 0,"
	        +COLUMN_CATEGORY+" TINYINT NOT NULL DEFAULT 0,"
	        +COLUMN_SOURCE_TYPE+" TINYINT NOT NULL DEFAULT 0,"
	        +COLUMN_CUSTOM_GROUP+" INT NOT NULL DEFAULT 0,"
	        +COLUMN_ALIAS+" VARCHAR(256) NOT NULL DEFAULT '',"
	        +COLUMN_LAST_MODIFIED+" BIGINT NOT NULL DEFAULT 0,"
	        +COLUMN_CREATE_TIME_STAMP+" BIGINT NOT NULL,"
			+COLUMN_CREATE_TIME+" TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP);"
			+"CREATE UNIQUE INDEX `uid_fuid_idx` ON "+NAME+
				" (`"+COLUMN_UID+"` ASC, `"+COLUMN_FRIEND_UID+"` ASC);";
	 
	  public static void onCreate(SQLiteDatabase database) {
	    // execSQL runs a single statement, so the script is split on ';'. The blank piece after
	    // the last semicolon is skipped by the trim check.
	    for (String sql : TABLE_CREATE.split(";")) {
	      if (sql.trim().length() > 0) {
	        database.execSQL(sql);
	      }
	    }
	  }
	 
	  public static void onUpgrade(SQLiteDatabase database, int oldVersion, int
	      newVersion) {
	    Log.w(FriendTable.class.getName(), "Upgrading database from version "
	        + oldVersion + " to " + newVersion + ", which will destroy all old data");
	    // No table is dropped here, so existing rows stay in place while the create script runs
	    // again.
	    if(oldVersion < 19) {
	    onCreate(database);
	    }
	  }
}
