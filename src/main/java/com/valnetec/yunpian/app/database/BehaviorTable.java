/*
 * Defines the schema of a behavior table that stores a user id, an integer type and a count per
 * row with a creation timestamp, and creates that table from a database helper's create and
 * upgrade callbacks.
 */
package com.valnetec.yunpian.app.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class BehaviorTable {
    private static String TAG = BehaviorTable.class.getName();

    public static final String NAME = "behavior_table";

    public static final int VERSION_CODE = 1;

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_COUNT = "count";
    public static final String COLUMN_CREATE_TIME = "create_time";

    /**
     * create_time defaults to SQLite's CURRENT_TIMESTAMP, so an insert can leave it out.
     */
    public static final String TABLE_CREATE = "create table IF NOT EXISTS " + NAME + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_USER_ID + " INT NOT NULL,"
            + COLUMN_TYPE + " INT NOT NULL,"
            + COLUMN_COUNT + " INT NOT NULL,"
            + COLUMN_CREATE_TIME + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP);";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // Any upgrade that starts at version 8 or below runs the create statement, and IF NOT
        // EXISTS makes it do nothing when the table is already present, so existing rows are kept.
        if (oldVersion <= 8) {
            database.execSQL(TABLE_CREATE);
        }
    }
}
