/*
 * Caches the comments of a conversation between two users through a content provider and tracks
 * each row's sync state with a flag. New rows start dirty with a sync time of zero. updateDirty
 * later sets a sync time and flag for each entity id, and getFirstSyncTime reads the largest sync
 * time among the clean rows of a conversation. Deletion by id is logical: it sets the invalid
 * flag, which the list query skips, while deleteInteractionReally removes rows for good by entity
 * id and flag. Only addInteraction, deleteInteractionReally and updateDirty are synchronized, and
 * only on the instance.
 */
package com.valnetec.yunpian.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.InteractionContentProvider;
import com.valnetec.yunpian.app.database.interaction.InteractionTable;
import com.valnetec.yunpian.app.database.interaction.StateFlag;
import com.valnetec.yunpian.app.entity.InteractionEntity;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话评论缓存Dao
 */
public class InteractionDao {
    
    /**
     * Application context, so the DAO keeps no activity alive.
     */
    private Context mContext;

    public InteractionDao() {
        mContext = YunPianApplication.getApplication().getApplicationContext();
    }
    /**
     * 往对应会话中插入评论
     */
    public synchronized void addInteraction(final InteractionEntity entity) throws Exception {
        // Same insert with logging turned off.
        addInteraction(entity, false);
    }
    
    public synchronized void addInteraction(final InteractionEntity entity, boolean isPrintLog) throws SQLiteException{
        ContentValues values = new ContentValues();
        values.put("user_id", entity.getUserId());
        values.put("to_user_id", entity.getToUid());
        values.put("content", entity.getContent());
        values.put("type", entity.getType());
        values.put("entity_id", entity.getEntityId());
        // Every new row starts dirty with sync_time 0, so it counts as unsynced until updateDirty
        // changes it; address and o2o_mode always get these fixed defaults.
        values.put("flag", StateFlag.DIRTY.getFlag());
        values.put("create_time", CommonUtil.getCurrentTimeStamp());
        values.put("sync_time", 0);
        values.put("address", "");
        values.put("o2o_mode", 0);
        Uri newInsertUri = mContext.getContentResolver().insert(InteractionContentProvider.CONTENT_URI, values);
        // Logs only the encoded query part of the URI the provider returns.
        if (isPrintLog) {
            LogUtil.i(newInsertUri.getEncodedQuery());
        }
    }
    /**
     * 更新评论的状态
     */
    public void updateInteraction(final int _id, final int type, final int flag, final String content) throws Exception{
        // Updates one row by primary key and overwrites type, flag and content together, so a
        // caller changing one of them must pass the current values of the other two.
        String where = "_id = ?";
        String[] selectionArgs = { "" + _id};

        ContentValues cv = new ContentValues();
        cv.put("type", type);
        cv.put("flag", flag);
        cv.put("content", content);
        mContext.getContentResolver().update(InteractionContentProvider.CONTENT_URI, cv, where, selectionArgs);
    }
    /**
     * 根据toUid获取对话信息列表
     */
    public List<InteractionEntity> getInteractInfosByToUid(final int userId, final int toUid) throws SQLiteException{
        List<InteractionEntity> interactions = null;
        // Covers one direction of the conversation only (this user to toUid). Rows marked invalid
        // are logically deleted and are skipped. Results come newest first.
        String where = "to_user_id = ? AND flag != ? AND user_id = ?";
        String[] selectionArgs = { "" + toUid,
                "" + StateFlag.INVALID.getFlag(),
                "" + userId };
        String sortType = "create_time DESC";
        Cursor cursor = mContext.getContentResolver().query(
                InteractionContentProvider.CONTENT_URI, InteractionTable.mProjection,
                where, selectionArgs, sortType);
        // Returns null rather than an empty list when the cursor is null or nothing matches, so
        // callers must check for null.
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                cursor.close();
            } else {
                interactions = new ArrayList<InteractionEntity>();
                // Puts the cursor before the first row so the moveToNext loop starts at row one.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    InteractionEntity entity = new InteractionEntity(cursor);
                    interactions.add(entity);
                }
                cursor.close();
            }
        }
        return interactions;
    }
    /**
     * 根据id逻辑删除数据
     */
    public void deleteInteractionById(final int _id) throws SQLiteException{
        String where = "_id = ? ";
        String[] selectionArgs = { "" + _id };

        ContentValues cv = new ContentValues();
        // Only the flag changes; the row stays in the table but is hidden from
        // getInteractInfosByToUid.
        cv.put("flag", StateFlag.INVALID.getFlag());
        mContext.getContentResolver().update(InteractionContentProvider.CONTENT_URI, cv, where, selectionArgs);
    }
    /**
     * 根据entityId和flag删除数据
     */
    public synchronized void deleteInteractionReally(final String entityId, final int flag) throws SQLiteException{
        // Physical delete: both the entity id and the flag must match, so rows of the same entity
        // in other states stay.
        String where = "entity_id = ? and flag = ?";
        String[] selectionArgs = { entityId, "" + flag };
        mContext.getContentResolver().delete(InteractionContentProvider.CONTENT_URI, where, selectionArgs);
    }
    /**
     * 获取当前toUid下最新的一条syncTime
     */
    public int getFirstSyncTime(int userId, int toUid){
        // Only clean rows count, sorted by sync_time descending so the first row holds the latest;
        // for example, clean rows with sync times 100 and 250 give 250. No match gives 0.
        String where = "to_user_id = ? AND flag = ? AND user_id = ?";
        String[] mSelectionArgs = { "" + toUid, "" + StateFlag.CLEAN.getFlag(), "" + userId };
        String sortType = "sync_time DESC";
        Cursor cursor = YunPianApplication.getApplication().getContentResolver().
                query(InteractionContentProvider.CONTENT_URI, InteractionTable.mProjection, where, mSelectionArgs, sortType);
        if (null == cursor) {
            return 0;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return 0;
        }
        cursor.moveToFirst();
        InteractionEntity entity = new InteractionEntity(cursor);
        cursor.close();
        return entity.getSyncTime();
    }
    /**
     * 更新脏数据
     */
    public synchronized void updateDirty(final String entityId, final int syncTime, final int flag) {
        // Matches every row with this entity id, whatever its user or conversation, and gives them
        // all the same sync time and flag.
        String where = "entity_id = ?";
        String[] mSelectionArgs = { entityId };

        ContentValues values = new ContentValues();
        values.put("sync_time", syncTime);
        values.put("flag", flag);
        mContext.getContentResolver().update(InteractionContentProvider.CONTENT_URI, values, where, mSelectionArgs);
    }

}
