/*
 * Defines the SQLite schema for a table of recommendation relations, where each row links an
 * original, agency and aimed user with their card ids, plus a state, a validity flag, an update
 * time and an exchange id. onCreate builds the table from TABLE_CREATE, and onUpgrade calls
 * onCreate again after dropping the table. The column constants give callers names to query by,
 * and mProjection lists eleven of the twelve columns, leaving out myself_user_id.
 */
package com.valnetec.yunpian.app.database.recommend_relation;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * 推荐关系表
 */
public class RecommendRelationTable {
    /** the name of table */
    public static final String NAME = "recommend_relation_table";

    /** column names of the table */
    public static final String COLUMN_MYSELF_USER_ID = "myself_user_id";              //当前用户id
    /**
     * _id is the autoincrementing primary key; the user id columns default to 0 and the card id
     * columns to the empty string, so an insert may omit any of them.
     */
    public static final String COLUMN_ID = "_id";                                     //主键

    public static final String COLUMN_ORIGINAL_USER_ID = "original_user_id";          //推荐人id
    public static final String COLUMN_ORIGINAL_CARD_ID = "original_card_id";          //推荐人名片id

    public static final String COLUMN_AGENCY_USER_ID = "agency_user_id";              //被推荐人id
    public static final String COLUMN_AGENCY_CARD_ID = "agency_card_id";              //被推荐人名片id

    public static final String COLUMN_AIMED_USER_ID = "aimed_user_id";                //待推荐人id
    public static final String COLUMN_AIMED_CARD_ID = "aimed_card_id";                //待推荐人的名片id

    public static final String COLUMN_RECOMMEND_STATE = "state";                      //推荐关系的状态
    public static final String COLUMN_VALID = "valid";                                //是否有效
    public static final String COLUMN_UPDATE_TIME = "update_time";                    //推荐时间
    public static final String COLUMN_EXCHANGE_ID = "exchange_id";                    //交换id

    /**
     * These are the values stored in the valid column; the schema default of 1 equals VALID, so a
     * row inserted without valid counts as valid.
     */
    public static int VALID = 1;         //有效
    public static int INVALID = 0;            //无效

    /** the string to create the table */
    private static final String TABLE_CREATE = "create table IF NOT EXISTS "
            + NAME + "("
            + "myself_user_id INT NOT NULL DEFAULT 0,"
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"

            + "original_user_id INT NOT NULL DEFAULT 0,"
            + "original_card_id VARCHAR(32) NOT NULL DEFAULT '',"

            + "agency_user_id INT NOT NULL DEFAULT 0,"
            + "agency_card_id VARCHAR(32) NOT NULL DEFAULT '',"

            + "aimed_user_id INT NOT NULL DEFAULT 0,"
            + "aimed_card_id VARCHAR(32) NOT NULL DEFAULT '',"

            + "state INT NOT NULL DEFAULT 1,"
            + "valid TINYINT NOT NULL DEFAULT 1,"
            + "update_time TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,"
            + "exchange_id INT DEFAULT 0"

            + ");";

    /**
     * Create the table.
     *
     * @param db The database.
     */
    public static void onCreate(final SQLiteDatabase db) {
        // IF NOT EXISTS turns this into a no-op when the table is already present, so onUpgrade or
        // a repeated creation call can run it without an error.
        db.execSQL(TABLE_CREATE);
    }

    /**
     * Upgrade the table.
     *
     * @param db The database.
     * @param oldVersion The old version of database.
     * @param newVersion The new version of database.
     */
    public static void onUpgrade(final SQLiteDatabase db, int oldVersion,
                                 final int newVersion) {

        Log.d(RecommendRelationTable.class.getName(), "onUpgrade come in   ");

        Log.w(RecommendRelationTable.class.getName(), "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");

        // Only databases at version 9 or lower are rebuilt: from 9 the table is dropped and
        // recreated empty, while from 10 upward nothing changes and the existing rows stay.
        if (oldVersion <= 9) {
            //drop old table
            db.execSQL("DROP TABLE IF EXISTS " + NAME);

            // create new table
            onCreate(db);
        }

    }

    /**
     * 拥有的所有列
     */
    public static String[] mProjection = {
            COLUMN_ORIGINAL_USER_ID,
            COLUMN_ORIGINAL_CARD_ID,
            COLUMN_AGENCY_USER_ID,
            COLUMN_AGENCY_CARD_ID,
            COLUMN_AIMED_USER_ID,
            COLUMN_AIMED_CARD_ID,
            COLUMN_RECOMMEND_STATE,
            COLUMN_VALID,
            COLUMN_UPDATE_TIME,
            COLUMN_ID,
            COLUMN_EXCHANGE_ID
    };
}
