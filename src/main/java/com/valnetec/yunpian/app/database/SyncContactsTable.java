/*
 * Defines the sync_contacts_table schema and the column names used to address it. It creates or
 * rebuilds the table through static onCreate and onUpgrade hooks that a database helper calls. The
 * table is keyed by an autoincrement _id, and every other column is NOT NULL.
 */
package com.valnetec.yunpian.app.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SyncContactsTable {
    public static final String NAME = "sync_contacts_table";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CONTACT_ID = "contact_id";
    public static final String COLUMN_FLAG = "flag";
    public static final String COLUMN_STATE = "sync_status";
    public static final String COLUMN_NAME = "contact_name";
    public static final String COLUMN_ACCOUNT = "user_account";
    public static final String COLUMN_MOBILE = "contact_mobile_one";
    public static final String COLUMN_COMPANY_NAME = "company_name";
    public static final String COLUMN_SORT_KEY = "sort_key";
    public static final String COLUMN_PHOTO_URI = "photo_uri";
    public static final String COLUMN_UPDATE_TIME = "update_time";
    public static final String COLUMN_CREATE_TIME = "create_time";

    /**
     * contact_id is the only column without a default, so each insert must supply it; IF NOT
     * EXISTS lets onCreate run on a database that already has the table without failing.
     */
    private static final String TABLE_CREATE = "create table IF NOT EXISTS "
            + "sync_contacts_table(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "contact_id CHAR(32) NOT NULL," + "flag TINYINT NOT NULL DEFAULT 0,"
            + "sync_status TINYINT NOT NULL DEFAULT 0,"
            + "contact_name CHAR(32) NOT NULL DEFAULT '',"
            + "user_account CHAR(32) NOT NULL DEFAULT '',"
            + "contact_mobile_one CHAR(32) NOT NULL DEFAULT '',"
            + "company_name CHAR(32) NOT NULL DEFAULT '',"
            + "sort_key CHAR(32) NOT NULL DEFAULT '',"
            + "photo_uri CHAR(128) NOT NULL DEFAULT '',"
            + "update_time TIMESTAMP NOT NULL DEFAULT 0,"
            + "create_time TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP" + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    // Method is called during an upgrade of the database
    // e.g. if you increase the database version
    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
            int newVersion) {
        Log.d(SyncContactsTable.class.getName(),
                "onUpgrade come in   ");
        Log.w(SyncContactsTable.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Only databases older than version 4 are rebuilt, and rebuilding drops all rows. An
        // upgrade from 3 to 5 recreates an empty table, while 4 to 5 leaves the table and its data
        // as they are, though the warning above is logged in both cases.
        if (oldVersion < 4) {
            database.execSQL("DROP TABLE IF EXISTS " + NAME);
            onCreate(database);
        }
    }
}
