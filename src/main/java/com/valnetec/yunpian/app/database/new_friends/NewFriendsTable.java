/*
 * Defines mobile_yy_new_friend, the friend-request table that NewFriend reads and writes through
 * NewFriendsProvider. Rows are keyed by an autoincrement _id and scoped to an account by uid, with
 * from_uid naming the sender. onCreate builds the table if it is absent. onUpgrade only makes sure
 * the table exists for databases older than version 19.
 */
package com.valnetec.yunpian.app.database.new_friends;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class NewFriendsTable {

    private static String TAG = NewFriendsTable.class.getName();
    public static final String NAME = "mobile_yy_new_friend";
    public static final String COLUMN_ID = "_id";
    /**
     * uid and from_uid are NOT NULL with no default, so inserts must supply them;
     * NewFriend.getContentValues always puts both.
     */
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_FROM_UID = "from_uid";
    public static final String COLUMN_WORD = "word";
    public static final String COLUMN_SOURCE = "source";
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_AVATAR = "avatar";
    /**
     * name is NOT NULL with no default, so an insert whose name value is null is rejected by the
     * constraint.
     */
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_SORT_KEY = "sort_key";
    public static final String COLUMN_SEX = "sex";
    public static final String COLUMN_COMPANY = "company";
    /**
     * position is the only text column here declared NULL, so it can hold NULL while the others
     * store '' when omitted.
     */
    public static final String COLUMN_POSITION = "position";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_CREATE_TIME = "create_time";

    // Database creation SQL statement
    private static final String TABLE_CREATE =
            "create table IF NOT EXISTS " + NAME + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_UID + " INT NOT NULL,"
                    + COLUMN_FROM_UID + " INT NOT NULL,"
                    + COLUMN_WORD + " VARCHAR(511) NOT NULL DEFAULT '',"
                    + COLUMN_SOURCE + " VARCHAR(255) NOT NULL DEFAULT '',"
                    + COLUMN_LOCATION + " VARCHAR(255) NOT NULL DEFAULT '',"
                    + COLUMN_AVATAR + " VARCHAR(255) NOT NULL DEFAULT '',"
                    + COLUMN_NAME + " VARCHAR(64) NOT NULL,"
                    + COLUMN_SORT_KEY + " VARCHAR(64) NOT NULL DEFAULT '',"
                    + COLUMN_SEX + " TINYINT NOT NULL DEFAULT 0,"
                    + COLUMN_COMPANY + " VARCHAR(255) NOT NULL DEFAULT '',"
                    + COLUMN_POSITION + " VARCHAR(255) NULL DEFAULT '',"
                    + COLUMN_STATUS + " TINYINT NOT NULL DEFAULT 0,"
                    + COLUMN_CREATE_TIME + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP" +
                    ");";

    /**
     * IF NOT EXISTS leaves an existing table and its rows as they are.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // Because onCreate uses IF NOT EXISTS, nothing is dropped here despite the warning.
        // Upgrading from version 18 creates the table only if it is missing, and upgrading from
        // version 19 or later runs nothing.
        if (oldVersion < 19) {
            onCreate(database);
        }
    }

}
