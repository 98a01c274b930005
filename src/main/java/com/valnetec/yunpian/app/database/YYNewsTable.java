/*
 * Defines the SQLite table yy_news_table, whose rows belong to a user and carry a flag, a
 * microseconds count and a JSON text body. The database helper calls onCreate to build it and
 * onUpgrade on version changes, which leaves the table as it is.
 */
package com.valnetec.yunpian.app.database;

import android.database.sqlite.SQLiteDatabase;

public  class YYNewsTable {
    public static final String NAME = "yy_news_table";
    public static final String COLUMN_ID             = "_id"; //主键
    public static final String COLUMN_USER_ID        = "user_id";//哪个数据属于哪一个人的
    public static final String COLUMN_CREATE_TIME    = "create_time";//数据创建时间
    public static final String COLUMN_FLAG           = "flag";
    public static final String COLUMN_MICROSECONDS   = "microseconds";
    public static final String COLUMN_JSON_DATA      = "json_data";

    // Database creation SQL statement
    private static final String TABLE_CREATE =
            "create table IF NOT EXISTS "  + NAME+ "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_USER_ID + " VARCHAR(16) NOT NULL DEFAULT '',"
                    + COLUMN_CREATE_TIME + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,"
                    + COLUMN_FLAG + " TINYINT NOT NULL DEFAULT 0,"
                    + COLUMN_MICROSECONDS +" INT(32) NOT NULL DEFAULT 0,"
                    + COLUMN_JSON_DATA + " Text NOT NULL DEFAULT ''"
            +");";


    /**
     * IF NOT EXISTS turns this into a no-op when the table already exists, so repeated calls keep
     * the existing rows.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {

    }
}
