/*
 * Holds the card_item table name, its column names and its create statement, and applies them from
 * a database helper's create and upgrade callbacks. CardColumnDef and CardItem build their
 * projections, selections and ContentValues from these column constants, so renaming a column here
 * changes every query and write that uses it.
 */
package com.valnetec.yunpian.app.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class CardItemTable {
    public static final String NAME = "card_item";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_HOLDER = "holder";
    public static final String COLUMN_OWNER = "owner";
    public static final String COLUMN_CARD_ID = "card_id";
    public static final String COLUMN_MIRROR_CARD_ID = "mirror_card_id";
    public static final String COLUMN_FACE = "face";
    public static final String COLUMN_ITEM_ID = "item_id";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_LABEL = "label";
    public static final String COLUMN_DATA0 = "data0";
    public static final String COLUMN_DATA1 = "data1";
    public static final String COLUMN_DATA2 = "data2";
    public static final String COLUMN_DATA3 = "data3";
    public static final String COLUMN_DATA4 = "data4";
    public static final String COLUMN_FLAG = "flag";
    public static final String COLUMN_SYNC_STATUS = "sync_status";
    /**
     * The constant is named for the server sync time, but the SQL column is last_modified, which
     * CardItem keeps in its last_modified field.
     */
    public static final String COLUMN_SERVER_SYNC_TIME = "last_modified";
    public static final String COLUMN_CREATE_TIME = "create_time";

    /**
     * item_id is CHAR(16), the length that generate_card_item_id produces with a two-digit type
     * and a three-digit seed, though SQLite does not enforce declared lengths. mirror_card_id,
     * label, flag, sync_status, last_modified and create_time have defaults, so an insert that
     * leaves them out, as persist does with flag, still meets NOT NULL.
     */
    private static final String TABLE_CREATE = "create table IF NOT EXISTS " + NAME + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_HOLDER + " INTEGER NOT NULL,"
            + COLUMN_OWNER + " INTEGER NOT NULL,"
            + COLUMN_CARD_ID + " CHAR(32) NOT NULL,"
            + COLUMN_MIRROR_CARD_ID + " CHAR(32) NOT NULL DEFAULT '',"
            + COLUMN_FACE + " TINYINT NOT NULL DEFAULT 0,"
            + COLUMN_ITEM_ID + " CHAR(16) NOT NULL,"
            + COLUMN_TYPE + " TINYINT NOT NULL,"
            + COLUMN_LABEL + " VARCHAR(64) NOT NULL DEFAULT '',"
            + COLUMN_DATA0 + " VARCHAR(255) NULL,"
            + COLUMN_DATA1 + " VARCHAR(255) NULL,"
            + COLUMN_DATA2 + " VARCHAR(2048) NULL,"
            + COLUMN_DATA3 + " INT NULL DEFAULT 0,"
            + COLUMN_DATA4 + " INT NULL DEFAULT 0,"
            + COLUMN_FLAG + " TINYINT NOT NULL DEFAULT 0,"
            + COLUMN_SYNC_STATUS + " TINYINT NOT NULL DEFAULT 0,"
            + COLUMN_SERVER_SYNC_TIME + " BIGINT NOT NULL DEFAULT 0,"
            + COLUMN_CREATE_TIME + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP);";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.w(CardItemTable.class.getName(), "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // An upgrade from a version below 4 drops the table and creates it again, so every row is
        // lost. From version 4 on, this method changes nothing, because the create statement runs
        // only in this branch.
        if (oldVersion < 4) {
            database.execSQL("DROP TABLE IF EXISTS " + NAME);
            onCreate(database);
        }
    }
}
