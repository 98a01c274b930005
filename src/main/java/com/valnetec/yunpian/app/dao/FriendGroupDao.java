/*
 * Stores friend groups per user through FriendGroupProvider, each row keyed by group_id together
 * with user_id. AddOneFriendGroup checks for an existing row with isGroupExist and then either
 * inserts a new row or renames the existing one through updateGroupName. The query methods turn
 * each cursor row into a FriendGroupEntity and close the cursor before returning. The delete
 * methods remove a single group or all of a user's groups.
 */
package com.valnetec.yunpian.app.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.FriendGroupProvider;
import com.valnetec.yunpian.app.database.FriendGroupTable;
import com.valnetec.yunpian.app.entity.FriendGroupEntity;

import java.util.ArrayList;
import java.util.List;

public class FriendGroupDao {

	/**
	 * Application content resolver shared by every method.
	 */
	private ContentResolver mResolver;
	
	public FriendGroupDao() {
		mResolver = YunPianApplication.getApplication().getContentResolver();
	}
	
	/**
	 * Insert-or-rename: when the group_id/user_id pair already exists, only group_name is updated.
	 * The check and the write are two separate resolver calls.
	 */
	public void AddOneFriendGroup(FriendGroupEntity entity){
		if (!isGroupExist(entity.getGroupId(), entity.getUserId())) {
			ContentValues cv = new ContentValues();
			cv.put("user_id", entity.getUserId());
			cv.put("group_id", entity.getGroupId());
			cv.put("group_name", entity.getGroupName());
			
			mResolver.insert(FriendGroupProvider.CONTENT_URI, cv);
		}else {
			updateGroupName(entity.getGroupId(), entity.getUserId(), entity.getGroupName());
		}
	}
	
	/**
	 * Returns every group row of the user, or an empty list when there is none.
	 */
	public List<FriendGroupEntity> getAllGroupsByUserId(int userId){
		List<FriendGroupEntity> groupEntities = new ArrayList<FriendGroupEntity>();
		String where = "user_id = ?";
		String[] selectionArgs = new String[]{"" + userId};
		Cursor cursor = mResolver.query(FriendGroupProvider.CONTENT_URI, 
				FriendGroupTable.PROJECTION, where, selectionArgs, null);
		while (cursor.moveToNext()) {
			FriendGroupEntity friendGroupEntity = new FriendGroupEntity(cursor);
			groupEntities.add(friendGroupEntity);
		}
		
		cursor.close();
		return groupEntities;
	}
	
	/**
	 * Returns the first row matching both ids, or null when none matches.
	 */
	public FriendGroupEntity getGroupByGIdAndUId(int groupId,int userId){
		FriendGroupEntity entity = null;
		String where = "group_id = ?" + " AND " 
				+ "user_id = ?";
		String[] selectionArgs = new String[]{"" + groupId,"" + userId};
		Cursor cursor = mResolver.query(FriendGroupProvider.CONTENT_URI, 
				FriendGroupTable.PROJECTION, where, selectionArgs, null);
		if (cursor.moveToNext()){
			entity = new FriendGroupEntity(cursor);
		}
		cursor.close();
		return entity;
	}
	
	public void deleteGroup(int groupId,int userId){
		String where = "group_id = ?" + " AND " 
				+ "user_id = ?";
		String[] selectionArgs = new String[]{"" + groupId,"" + userId};
		mResolver.delete(FriendGroupProvider.CONTENT_URI, where, selectionArgs);
	}
	
	public void deleteGroupsByUserId(int userId){
		String where = "user_id = ?";
		String[] selectionArgs = new String[]{"" + userId};
		mResolver.delete(FriendGroupProvider.CONTENT_URI, where, selectionArgs);
	}
	
	public void updateGroupName(int groupId,int userId,String groupName){
		String where = "group_id = ?" + " AND " 
				+ "user_id = ?";
		String[] selectionArgs = new String[]{"" + groupId,"" + userId};
		ContentValues cv = new ContentValues();
		cv.put("group_name", groupName);
		mResolver.update(FriendGroupProvider.CONTENT_URI, cv, where, selectionArgs);
	}
	
	/**
	 * True when the query yields at least one row for the group_id/user_id pair.
	 */
	public boolean isGroupExist(int groupId,int userId){
		boolean isExist = false;
		String where = "group_id = ?" + " AND " 
				+ "user_id = ?";
		String[] selectionArgs = new String[]{"" + groupId,"" + userId};
		Cursor cursor = mResolver.query(FriendGroupProvider.CONTENT_URI, 
				FriendGroupTable.PROJECTION, where, selectionArgs, null);
		if (cursor.moveToNext()) {
			isExist = true;
		}
		if (cursor!=null) {
			cursor.close();
		}
		return isExist;
	}
}
