/*
 * Holds one friend group, either filled field by field through the setters or copied from the
 * current row of a Cursor over the friend group table.
 */
package com.valnetec.yunpian.app.entity;

import android.database.Cursor;

import com.valnetec.yunpian.app.database.FriendGroupTable;

/**
 * A custom friend group of a user (row of friend_group_table); members is counted by the screens,
 * not stored.
 */
public class FriendGroupEntity {
	private int userId;
	private int groupId;
	private String groupName;
	/**
	 * Never read from the cursor, so it stays 0 until setMembers is called.
	 */
	private int members;

	public FriendGroupEntity() {
	}

	public FriendGroupEntity(Cursor cursor) {
		// getColumnIndex returns -1 for a column missing from the projection, so the query must
		// include the user id, group id and group name columns.
		userId = cursor.getInt(cursor.getColumnIndex(FriendGroupTable.COLUMN_USER_ID));
		groupId = cursor.getInt(cursor.getColumnIndex(FriendGroupTable.COLUMN_GROUP_ID));
		groupName = cursor.getString(cursor.getColumnIndex(FriendGroupTable.COLUMN_GROUP_NAME));
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getMembers() {
		return members;
	}

	public void setMembers(int members) {
		this.members = members;
	}
}
