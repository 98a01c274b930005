/*
 * Defines the local user table, with a unique index on holder plus uid so that each holder keeps
 * at most one row per uid. onCreate creates the table and then the index. onUpgrade logs a warning
 * and reruns onCreate for databases older than version 19.
 */
package com.valnetec.yunpian.app.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class UserTable {
	public static final String NAME = "yy_user";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_HOLDER = "holder";
	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_EID = "eid";
	public static final String COLUMN_AVATAR = "avatar";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_SORT_KEY = "sort_key";
	public static final String COLUMN_SEX = "sex";
	public static final String COLUMN_MOBILE = "mobile";
	public static final String COLUMN_MOBILE1 = "mobile1";
	public static final String COLUMN_PHONE = "phone";
	public static final String COLUMN_EMAIL = "email";
	public static final String COLUMN_COMPANY = "company";
	public static final String COLUMN_POSITION = "position";
	public static final String COLUMN_COMPANY1 = "company1";
	public static final String COLUMN_POSITION1 = "position1";
	
	public static final String COLUMN_REGION = "region";
	public static final String COLUMN_REGION1 = "region1";
	public static final String COLUMN_ADDRESS = "address";
	public static final String COLUMN_ADDRESS1 = "address1";
	
	public static final String COLUMN_SUPPLY = "supply";
	public static final String COLUMN_DEMAND = "demand";
	public static final String COLUMN_COVER = "cover";
	public static final String COLUMN_WEB = "web";
	public static final String COLUMN_FAX = "fax";
	public static final String COLUMN_QQ = "qq";
	public static final String COLUMN_WEIXIN = "weixin";
	public static final String COLUMN_WEIBO = "weibo";
	public static final String COLUMN_BIRTH = "birth";
	public static final String COLUMN_SCHOOL = "school";
	public static final String COLUMN_NATIVE_PLACE = "native_place";
	public static final String COLUMN_FRIEND_NUM = "friend_num";
	public static final String COLUMN_LAST_MODIFIED = "last_modified";
	public static final String COLUMN_FAN_NUM = "fan_num";
	public static final String COLUMN_CREATE_TIME = "create_time";
	
	/**
	 * An insert must supply holder, uid, eid, name and mobile, which are NOT NULL with no default;
	 * every other column has a default. Only mobile1, position and position1 may hold NULL, and
	 * only when set to it explicitly. fan_num comes after create_time in the table, the reverse of
	 * the constants above, so read cursor columns by name, not by position.
	 */
	private static final String TABLE_CREATE = 
			"create table IF NOT EXISTS "+NAME+"("
				+COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
				
				+COLUMN_HOLDER +" INT NOT NULL,"
				+COLUMN_UID +" INT NOT NULL,"
				+COLUMN_EID +" CHAR(32) NOT NULL,"
				+COLUMN_AVATAR + " VARCHAR(255) NOT NULL DEFAULT '',"
				+COLUMN_NAME + " VARCHAR(64) NOT NULL,"
				+COLUMN_SORT_KEY + " VARCHAR(64) NOT NULL DEFAULT '',"
				+COLUMN_SEX + " TINYINT NOT NULL DEFAULT 0,"
				+COLUMN_MOBILE + " VARCHAR(32) NOT NULL,"
				+COLUMN_MOBILE1 + " VARCHAR(32) NULL DEFAULT '',"
				+COLUMN_PHONE + " VARCHAR(32) NOT NULL DEFAULT '',"
				+COLUMN_EMAIL + " VARCHAR(64) NOT NULL DEFAULT '',"
				+COLUMN_COMPANY + " VARCHAR(255) NOT NULL DEFAULT '',"
				+COLUMN_POSITION + " VARCHAR(255) NULL DEFAULT '',"
				+COLUMN_COMPANY1 + " VARCHAR(255) NOT NULL DEFAULT '',"
				+COLUMN_POSITION1 + " VARCHAR(255) NULL DEFAULT '',"
				+COLUMN_REGION + " VARCHAR(255) NOT NULL DEFAULT '',"
				+COLUMN_REGION1 + " VARCHAR(255) NOT NULL DEFAULT '',"
				+COLUMN_ADDRESS + " VARCHAR(255) NOT NULL DEFAULT '',"
				+COLUMN_ADDRESS1 + " VARCHAR(255) NOT NULL DEFAULT '',"
				
				+COLUMN_SUPPLY + " VARCHAR(255) NOT NULL DEFAULT '',"
				+COLUMN_DEMAND + " VARCHAR(255) NOT NULL DEFAULT '',"
				+COLUMN_COVER + " VARCHAR(255) NOT NULL DEFAULT '',"
				+COLUMN_WEB + " VARCHAR(255) NOT NULL DEFAULT '',"
				
				+COLUMN_FAX + " VARCHAR(255) NOT NULL DEFAULT '',"
				+COLUMN_QQ + " VARCHAR(32) NOT NULL DEFAULT '',"
				+COLUMN_WEIXIN + " VARCHAR(255) NOT NULL DEFAULT '',"
				+COLUMN_WEIBO + " VARCHAR(255) NOT NULL DEFAULT '',"
				
				+COLUMN_BIRTH + " VARCHAR(255) NOT NULL DEFAULT '',"
				+COLUMN_SCHOOL + " VARCHAR(255) NOT NULL DEFAULT '',"
				+COLUMN_NATIVE_PLACE + " VARCHAR(255) NOT NULL DEFAULT '',"
				
				+COLUMN_FRIEND_NUM+" INT NOT NULL DEFAULT 0,"
				+COLUMN_LAST_MODIFIED +" BIGINT(20) NOT NULL DEFAULT 0,"
				+COLUMN_CREATE_TIME+" TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,"
				+COLUMN_FAN_NUM+" INT NOT NULL DEFAULT 0);";
	 
	 /**
	  * Because the index is unique, SQLite rejects a plain insert of a second row with the same
	  * holder and uid. The column names are written out literally here, so renaming COLUMN_HOLDER
	  * or COLUMN_UID means editing this string as well.
	  */
	 private static final String TABLE_INDEX_CREATE = 
			 "CREATE UNIQUE INDEX `holder_uid_idx` ON `"+NAME+"` (`holder` ASC, `uid` ASC);";
	 
	  /**
	   * Order matters: the index statement fails if it runs before the table exists.
	   */
	  public static void onCreate(SQLiteDatabase database) {
	    database.execSQL(TABLE_CREATE);
	    database.execSQL(TABLE_INDEX_CREATE);
	  }
	 
	  public static void onUpgrade(SQLiteDatabase database, int oldVersion, int
	      newVersion) {
	    // The warning is written on every call, whatever the two versions are.
	    Log.w(UserTable.class.getName(), "Upgrading database from version "
	        + oldVersion + " to " + newVersion + ", which will destroy all old data");
	    // Below version 19, onCreate runs again with no drop before it; because of IF NOT EXISTS,
	    // an existing table and its rows stay in place.
	    if(oldVersion < 19) {
	    	onCreate(database);
	    }
	  }
}
