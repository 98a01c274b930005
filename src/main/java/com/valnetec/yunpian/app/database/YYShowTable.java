/*
 * Holds the schema for yy_show_table: per-user items with a title, content, image URL, read state,
 * type and unread counter. PROJECTION names every column for queries, and STATE_UNREAD and
 * STATE_READED are the values used for the state column. onCreate builds the table, while
 * onUpgrade leaves it untouched.
 */
package com.valnetec.yunpian.app.database;

import android.database.sqlite.SQLiteDatabase;

public class YYShowTable {
    public static final String NAME = "yy_show_table";  //关联yy的table


    public static final String COLUMN_ID             = "_id"; //主键
    public static final String COLUMN_USER_ID        = "userId";
    public static final String COLUMN_TITLE          = "title";
    public static final String COLUMN_CONTENT        = "content";
    public static final String COLUMN_IMG_URL        = "imgUrl";
    public static final String COLUMN_STATE          = "state";
    public static final String COLUMN_TYPE           = "type";
    public static final String COLUMN_UNREAD_COUNT   = "unreadCount";
    public static final String COLUMN_CREATE_TIME    = "createTime";

       /**
        * Lists all nine columns in the same order as the create statement, so a cursor from a
        * query using it exposes the whole row.
        */
       public static final String[] PROJECTION = {
            COLUMN_ID,
            COLUMN_USER_ID,
            COLUMN_TITLE,
            COLUMN_CONTENT,
            COLUMN_IMG_URL,
            COLUMN_STATE,
            COLUMN_TYPE,
            COLUMN_UNREAD_COUNT,
            COLUMN_CREATE_TIME,
    };



    /**
     * The state column defaults to 0 in SQL, so a row inserted without a state reads as
     * STATE_UNREAD.
     */
    public static final int STATE_UNREAD         = 0;
    public static final int STATE_READED         = 1;

    /**
     * userId is INTEGER NOT NULL with no SQL default, so every insert must supply it explicitly,
     * for example with this value.
     */
    public static final int DEFAULT_USER_ID = 0;


    // Database creation SQL statement
    private static final String TABLE_CREATE =
            "create table IF NOT EXISTS "  + NAME+ "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_USER_ID + " INTEGER NOT NULL, "
                    + COLUMN_TITLE + " VARCHAR(32) NOT NULL DEFAULT '',"
                    + COLUMN_CONTENT + " VARCHAR(32) NOT NULL DEFAULT '',"
                    + COLUMN_IMG_URL + " VARCHAR(256),"
                    + COLUMN_STATE + " INT NOT NULL DEFAULT 0, "
                    + COLUMN_TYPE + " VARCHAR(16) NOT NULL DEFAULT '',"
                    + COLUMN_UNREAD_COUNT + " INT NOT NULL DEFAULT 0, "
                    + COLUMN_CREATE_TIME + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP "
                    + ");";

    /**
     * Uses IF NOT EXISTS, so calling it on a database that already has the table keeps its rows.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {

    }
}
