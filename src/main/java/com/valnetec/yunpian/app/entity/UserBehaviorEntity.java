/*
 * Holds one row of the behavior table, read from a Cursor's current row or built with the
 * no-argument constructor and setters. PROJECTION lists exactly the five columns the Cursor
 * constructor reads, so a query made with it supplies all of them.
 */
package com.valnetec.yunpian.app.entity;

import android.database.Cursor;

import com.valnetec.yunpian.app.database.BehaviorTable;

/**
 * How often a user did one kind of action (row of behavior_table).
 */
public class UserBehaviorEntity {
	/**
	 * Keep this in step with the Cursor constructor: a column read there but missing here makes
	 * getColumnIndex return -1 and the read fail.
	 */
	public static final String[] PROJECTION = {BehaviorTable.COLUMN_ID, BehaviorTable.COLUMN_USER_ID,
			BehaviorTable.COLUMN_TYPE, BehaviorTable.COLUMN_COUNT, BehaviorTable.COLUMN_CREATE_TIME};

	private int _id;
	private int userId;
	private int type;
	private int count;
	private String createTime;

	public UserBehaviorEntity() {
	}

	public UserBehaviorEntity(Cursor cursor) {
		// _id and createTime have no setters, so an entity built by hand keeps 0 and null for
		// them.
		_id = cursor.getInt(cursor.getColumnIndex(BehaviorTable.COLUMN_ID));
		userId = cursor.getInt(cursor.getColumnIndex(BehaviorTable.COLUMN_USER_ID));
		type = cursor.getInt(cursor.getColumnIndex(BehaviorTable.COLUMN_TYPE));
		count = cursor.getInt(cursor.getColumnIndex(BehaviorTable.COLUMN_COUNT));
		createTime = cursor.getString(cursor.getColumnIndex(BehaviorTable.COLUMN_CREATE_TIME));
	}

	public int get_id() {
		return _id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getCreateTime() {
		return createTime;
	}
}
