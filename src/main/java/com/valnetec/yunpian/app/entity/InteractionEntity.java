/*
 * Holds one row of the interaction table: the Cursor constructor copies all eight columns of the
 * current row, while the no-argument constructor plus setters builds an entity field by field.
 * _id, syncTime and createTime have no setters, so an entity built that way keeps 0, 0 and null
 * for them.
 */
package com.valnetec.yunpian.app.entity;

import android.database.Cursor;

import com.valnetec.yunpian.app.database.interaction.InteractionTable;

/**
 * An interaction note of user_id about to_user_id (row of interaction_table).
 */
public class InteractionEntity {
	private int _id;
	private int userId;
	private int toUid;
	private int type;
	private String content;
	private String entityId;
	private int syncTime;
	private String createTime;

	public InteractionEntity() {
	}

	public InteractionEntity(Cursor cursor) {
		// Reads from the cursor's current position, so the caller must have moved it onto a row
		// first; every column named here must be in the projection, since getColumnIndex gives -1
		// for a missing one.
		_id = cursor.getInt(cursor.getColumnIndex(InteractionTable.COLUMN_ID));
		userId = cursor.getInt(cursor.getColumnIndex(InteractionTable.COLUMN_USER_ID));
		toUid = cursor.getInt(cursor.getColumnIndex(InteractionTable.COLUMN_TO_UID));
		type = cursor.getInt(cursor.getColumnIndex(InteractionTable.COLUMN_TYPE));
		content = cursor.getString(cursor.getColumnIndex(InteractionTable.COLUMN_CONTENT));
		entityId = cursor.getString(cursor.getColumnIndex(InteractionTable.COLUMN_ENTITY_ID));
		// syncTime is read as an int, while createTime is read as a string.
		syncTime = cursor.getInt(cursor.getColumnIndex(InteractionTable.COLUMN_SYNC_TIME));
		createTime = cursor.getString(cursor.getColumnIndex(InteractionTable.COLUMN_CREATE_TIME));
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

	public int getToUid() {
		return toUid;
	}

	public void setToUid(int toUid) {
		this.toUid = toUid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public int getSyncTime() {
		return syncTime;
	}

	public String getCreateTime() {
		return createTime;
	}
}
