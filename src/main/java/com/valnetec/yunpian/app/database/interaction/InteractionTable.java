/*
 * Describes interaction_table, which stores records between the account user and a target user,
 * with content, address, an int type, flag, mode and a sync time. TABLE_CREATE and
 * TABLE_INTERACTION_DROP are public strings that other code can execute directly, and mProjection
 * selects every column for reads. onCreate builds the table. onUpgrade drops and rebuilds it only
 * for certain version pairs, and the rows are lost when it does.
 */
package com.valnetec.yunpian.app.database.interaction;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class InteractionTable {
    public static final String NAME = "interaction_table";
    public static final String TABLE_INTERACTION_DROP = "DROP TABLE IF EXISTS "   + InteractionTable.NAME;

    private static String TAG = InteractionTable.class.getName();

    public static final String COLUMN_ID             = "_id"; //主键
    public static final String COLUMN_USER_ID        = "user_id";//is account id
    public static final String COLUMN_ENTITY_ID      = "entity_id";//对外id
    public static final String COLUMN_TO_UID         = "to_user_id";
    public static final String COLUMN_CONTENT        = "content";
    public static final String COLUMN_ADDR           = "address";
    public static final String COLUMN_TYPE           = "type";
    public static final String COLUMN_FLAG           = "flag";
    public static final String COLUMN_O2O_MODE       = "o2o_mode";
    public static final String COLUMN_SYNC_TIME      = "sync_time";
    public static final String COLUMN_CREATE_TIME    = "create_time";


    /**
     * content is NOT NULL with no default, so every insert must supply it; other columns fall back
     * to their defaults. address and o2o_mode also accept NULL.
     */
    public static final String TABLE_CREATE =
            "create table IF NOT EXISTS "  + NAME+ "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_USER_ID + " INT NOT NULL DEFAULT 0,"
                    + COLUMN_ENTITY_ID + " CHAR(32) NOT NULL DEFAULT '',"
                    + COLUMN_TO_UID + " INT NOT NULL DEFAULT 0,"
                    + COLUMN_CONTENT + " VARCHAR(1024) NOT NULL,"
                    + COLUMN_ADDR + " VARCHAR(256) DEFAULT '',"
                    + COLUMN_TYPE + " INT NOT NULL DEFAULT 0,"
                    + COLUMN_FLAG + " INT NOT NULL DEFAULT 0,"
                    + COLUMN_O2O_MODE + " INT NULL DEFAULT 0,"
                    + COLUMN_SYNC_TIME + " BIGINT NOT NULL DEFAULT 0,"
                    + COLUMN_CREATE_TIME + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP"
                    + ");";

    /**
     * Codes 0 to 5 for the type column; the column's SQL default of 0 equals EXCHANGE_CARD.
     */
    public final static int EXCHANGE_CARD     =  0;
    public final static int INTERACT_INFO     =  1;
    public final static int SEND_SMS          =  2;
    public final static int CALL_HIM          =  3;
    public final static int EMAIL_HIM         =  4;
    public final static int RECOMMEND_TO_HIM  =  5;


    /**
     * Contains all eleven columns but not in table order, so a resulting cursor should be read by
     * column name, not by fixed position.
     */
    public static final String[] mProjection = {
            InteractionTable.COLUMN_TYPE,
            InteractionTable.COLUMN_O2O_MODE,
            InteractionTable.COLUMN_CONTENT,
            InteractionTable.COLUMN_ADDR,
            InteractionTable.COLUMN_TO_UID,
            InteractionTable.COLUMN_SYNC_TIME,
            InteractionTable.COLUMN_ID,
            InteractionTable.COLUMN_CREATE_TIME,
            InteractionTable.COLUMN_USER_ID,
            InteractionTable.COLUMN_FLAG,
            InteractionTable.COLUMN_ENTITY_ID
    };


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // Rebuilds when upgrading from version 4 or lower, or when the target version is 7. For
        // example, 3→5 and 6→7 both drop the table, while 5→6 keeps it and its rows. The warning
        // above is logged in every case.
        if( oldVersion <= 4 || 7 == newVersion){
            database.execSQL("DROP TABLE IF EXISTS " + NAME);
            database.execSQL(TABLE_CREATE);
        }

    }
}
