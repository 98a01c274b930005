/*
 * Opens the app's SQLite database and builds or migrates its schema, mostly by calling each table
 * class's static onCreate or onUpgrade. SQLiteOpenHelper calls onCreate when the database file is
 * new. It calls onUpgrade when the stored version is below DATABASE_VERSION, passing both versions
 * so each table class decides its own migration. A few tables are created here directly from SQL
 * strings, both on create and on upgrade.
 */
package com.valnetec.yunpian.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valnetec.yunpian.app.database.interaction.InteractionTable;
import com.valnetec.yunpian.app.database.new_friends.ExchangeCardTable;
import com.valnetec.yunpian.app.database.new_friends.NewFriendsTable;
import com.valnetec.yunpian.app.database.recommend_relation.RecommendRelationTable;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "yunpian.db";
	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade the next time an existing database
	 * is opened. Table classes compare oldVersion against their own thresholds; ChatShowTable, for
	 * instance, rebuilds only when oldVersion is below 4.
	 */
	private static final int DATABASE_VERSION = 19;
	/** The older new-friends store that NewFriendsDb reads and writes. */
	private static final String NEW_FRIENDS_TABLE_CREATE = "create table IF NOT EXISTS new_friends_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,peer_user_id INT,peer_card_id CHAR(32),type INT,valid_flag INT,myself_user_id INT,myself_card_id CHAR(32),update_time TIMESTAMP,create_time TIMESTAMP,create_timestamp BIGINT,is_new INT);";
	private Context mContext;
	private static DatabaseHelper mInstance = null;

	/**
	 * After the first call this returns the cached helper. The helper is built from the
	 * application context, so it does not keep a short-lived context such as an Activity alive.
	 */
	public static DatabaseHelper getInstance(Context ctx) {
		if(mInstance == null)
			mInstance = new DatabaseHelper(ctx.getApplicationContext());
		return mInstance;
	}

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		Log.d("DatabaseHelper", "onCreate");
		ChatShowTable.onCreate(database);
		RecommendTable.onCreate(database);
		InteractionTable.onCreate(database);
		// Because of IF NOT EXISTS, this statement does nothing when interaction_table already
		// exists at this point.
		database.execSQL("create table IF NOT EXISTS interaction_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id INT NOT NULL DEFAULT 0,entity_id CHAR(32) NOT NULL DEFAULT '',to_user_id INT NOT NULL DEFAULT 0,content VARCHAR(1024) NOT NULL,address VARCHAR(256) DEFAULT '',type INT NOT NULL DEFAULT 0,flag INT NOT NULL DEFAULT 0,o2o_mode INT NULL DEFAULT 0,sync_time BIGINT NOT NULL DEFAULT 0,create_time TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP);");
		NewFriendsTable.onCreate(database);
		database.execSQL(NEW_FRIENDS_TABLE_CREATE);
		BehaviorTable.onCreate(database);
		YYNewsTable.onCreate(database);
		GroupTable.onCreate(database);
		GroupPersonnelTable.onCreate(database);
		FriendGroupTable.onCreate(database);
		YYShowTable.onCreate(database);
		MagicCubeCacheTable.onCreate(database);
        UserTable.onCreate(database);
        FriendTable.onCreate(database);
		CardItemTable.onCreate(database);
		SyncContactsTable.onCreate(database);
		ExchangeCardTable.onCreate(database);
		RecommendRelationTable.onCreate(database);
		ChatTable.onCreate(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.d("DatabaseHelper", "oldVersion:" + oldVersion + " newVersion:" + newVersion);
		ChatShowTable.onUpgrade(database, oldVersion, newVersion);
		RecommendTable.onUpgrade(database, oldVersion, newVersion);
		InteractionTable.onUpgrade(database, oldVersion, newVersion);
		NewFriendsTable.onUpgrade(database, oldVersion, newVersion);
		BehaviorTable.onUpgrade(database, oldVersion, newVersion);
		YYNewsTable.onUpgrade(database, oldVersion, newVersion);
		GroupTable.onUpgrade(database, oldVersion, newVersion);
		GroupPersonnelTable.onUpgrade(database, oldVersion, newVersion);
		FriendGroupTable.onUpgrade(database, oldVersion, newVersion);
		YYShowTable.onUpgrade(database, oldVersion, newVersion);
		MagicCubeCacheTable.onUpgrade(database, oldVersion, newVersion);
        UserTable.onUpgrade(database, oldVersion, newVersion);
        FriendTable.onUpgrade(database, oldVersion, newVersion);
		// These tables were only ever created in onCreate; IF NOT EXISTS creates them when missing
		// and keeps them, and their rows, when present.
		database.execSQL(NEW_FRIENDS_TABLE_CREATE);
		CardItemTable.onCreate(database);
		SyncContactsTable.onCreate(database);
		ExchangeCardTable.onCreate(database);
		RecommendRelationTable.onCreate(database);
		ChatTable.onCreate(database);
	}

}
