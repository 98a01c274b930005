/*
 * Holds the exchange_card_table column names shared with ExchangeCardDb and the statement that
 * creates the table, run from onCreate and onUpgrade. Every column except _id is NOT NULL with a
 * default, so an insert may omit any of them, and both timestamps default to the insert time.
 */
package com.valnetec.yunpian.app.database.new_friends;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ExchangeCardTable {

    public static final String NAME = "exchange_card_table";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_AVATAR = "avatar";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_COMPANY = "company";
    public static final String COLUMN_MOBILE = "mobile";
    public static final String COLUMN_FROM_USER_ID = "from_user_id";
    public static final String COLUMN_MYSELF_USER_ID = "myself_user_id";
    public static final String COLUMN_FLAG = "valid_flag";
    public static final String COLUMN_FROM_CARD_ID = "from_card_id";
    public static final String COLUMN_EXCHANGE_ID = "exchange_id";
    public static final String COLUMN_UPDATE_TIME = "update_time";
    public static final String COLUMN_CREATE_TIME = "create_time";

    private static String TAG = ExchangeCardTable.class.getName();
    /**
     * from_user_id, myself_user_id and valid_flag default to 0, the value ExchangeCardDb treats as
     * valid, so a row inserted without a flag counts as valid.
     */
    private static final String TABLE_CREATE = "create table IF NOT EXISTS "
            + "exchange_card_table(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "from_user_id INT NOT NULL DEFAULT 0,"
            + "exchange_id INT NOT NULL DEFAULT 0,"
            + "from_card_id CHAR(32) NOT NULL DEFAULT '',"
            + "avatar CHAR(128) NOT NULL DEFAULT '',"
            + "name CHAR(32) NOT NULL DEFAULT '',"
            + "company CHAR(32) NOT NULL DEFAULT '',"
            + "mobile CHAR(32) NOT NULL DEFAULT '',"
            + "myself_user_id INT NOT NULL DEFAULT 0,"
            + "valid_flag INT NOT NULL DEFAULT 0,"
            + "update_time TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,"
            + "create_time TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP"+ ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    // Method is called during an upgrade of the database
    // e.g. if you increase the database version
    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
            int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // Databases at version 5 or lower lose this table's rows and get a fresh table. For
        // instance, 5 to 6 rebuilds while 6 to 7 keeps the data, though the warning is logged
        // either way.
        if (oldVersion <= 5) {
            database.execSQL("DROP TABLE IF EXISTS " + NAME);
            onCreate(database);
        }
    }
}
