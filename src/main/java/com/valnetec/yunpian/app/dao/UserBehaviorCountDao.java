/*
 * Counts user behaviours in a provider-backed table and hands them out for upload. addUserBehavior
 * adds one to a row of the same type and user made today, or inserts a row with count 1; types 531
 * to 546 get a new row every time. Upload takes two calls on the same instance.
 * getNeedUploadedUserBehaviors reads rows created up to a cutoff time and stores that cutoff.
 * deleteUploadedBehaviors then removes rows up to that same cutoff, so rows created after it stay
 * for the next upload.
 */
package com.valnetec.yunpian.app.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.BehaviorProvider;
import com.valnetec.yunpian.app.entity.UserBehaviorEntity;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户行为统计
 */
public class UserBehaviorCountDao {
    
    private ContentResolver mResolver;

    /**
     * Cutoff string from the last read, null until one happens; it links the read to the delete,
     * so both calls must use this instance.
     */
    private String mUploadCutoff;
    
    public UserBehaviorCountDao(){
        mResolver = YunPianApplication.getApplication().getContentResolver();
    }
    /**
     * 得取可以上传的行为
     */
    public List<UserBehaviorEntity> getNeedUploadedUserBehaviors(int userId){
        List<UserBehaviorEntity> behaviorEntities = null;
        // create_time is written with this same format, and the <= in the query compares the
        // strings.
        String timeStr = TimeUtil.format(System.currentTimeMillis(), false);
        mUploadCutoff = timeStr;
        String where = "create_time <= ? AND user_id = ? ";
        String[] selectionArgs = {timeStr, "" + userId};
        Cursor cursor = mResolver.query(BehaviorProvider.CONTENT_URI, UserBehaviorEntity.PROJECTION, 
                where, selectionArgs, null);
        // Returns null, not an empty list, when nothing matches; the cursor is closed on both
        // branches.
        if (null != cursor && cursor.getCount() > 0) {
            behaviorEntities = new ArrayList<UserBehaviorEntity>();
            while (cursor.moveToNext()) {
                UserBehaviorEntity entity = new UserBehaviorEntity(cursor);
                behaviorEntities.add(entity);
            }
            closeCursor(cursor);
        }else {
            closeCursor(cursor);
        }
        return behaviorEntities;
    }
    /**
     * 默认相同行为进行累加
     */
    public void addUserBehavior(UserBehaviorEntity entity){
        boolean recordEvery = needRecordEvery(entity);
        //是否已经有过相同的行为
        UserBehaviorEntity existEntity =  getBehaviorByType(entity.getType(), entity.getUserId());
        LogUtil.i("existEntity is : " + (null == existEntity ? "null" : existEntity.toString()));
        // For example, type 535 always inserts a new row; type 100 with a row from today at count
        // 3 updates that row to 4.
        if (null == existEntity || recordEvery) {
            ContentValues cv = new ContentValues();
            cv.put("user_id", entity.getUserId());
            cv.put("type", entity.getType());
            cv.put("count", 1);
            // Only inserts set create_time; updateUserBehavior leaves it, so a row that keeps
            // accumulating keeps its first timestamp.
            cv.put("create_time", TimeUtil.format(System.currentTimeMillis(), false));
            mResolver.insert(BehaviorProvider.CONTENT_URI, cv);
        }else {
            LogUtil.i(existEntity.getCount() + "");
            existEntity.setCount(existEntity.getCount() + 1);
            updateUserBehavior(existEntity);
        }
    }
    
    public boolean needRecordEvery(final UserBehaviorEntity entity){
        boolean recordEvery = false;
        // Both ends are included, so 531 and 546 are recorded on every occurrence.
        if (entity.getType() >= 531 && entity.getType() <= 546) {
            recordEvery = true;
        }
        return recordEvery;
    }
    
    public void updateUserBehavior(final UserBehaviorEntity entity){
        String where = "_id = ? ";
        // Matches by _id, so the entity must have been read from the table, as getBehaviorByType
        // does.
        String[] selectionArgs = { "" + entity.get_id() };

        ContentValues cv = new ContentValues();
        cv.put("user_id", entity.getUserId());
        cv.put("type", entity.getType());
        cv.put("count", entity.getCount());
        mResolver.update(BehaviorProvider.CONTENT_URI, cv, where, selectionArgs);
    }
    
    
    public UserBehaviorEntity getBehaviorByType(final int type, final int userId){
        UserBehaviorEntity entity = null;
        // Today's date, "yyyy-MM-dd": every create_time of today compares >= it as a string. A row
        // of this type and user made today is reused, so repeated behaviours accumulate, and each
        // row is still uploaded under the day its counts belong to.
        String dayStr = TimeUtil.format(System.currentTimeMillis(), false).split(" ")[0];
        String selection = " type = ? AND create_time >= ? AND user_id = ? ";
        String[] selectionArgs = {"" + type, dayStr, "" + userId};
        Cursor cursor = mResolver.query(BehaviorProvider.CONTENT_URI, UserBehaviorEntity.PROJECTION, 
                selection, selectionArgs, null);
        // If several rows match, which can happen for the types recorded every time, only the
        // first is used.
        if (null != cursor && cursor.getCount() > 0 && cursor.moveToNext()) {
            entity = new UserBehaviorEntity(cursor);
            closeCursor(cursor);
        }else {
            closeCursor(cursor);
        }
        return entity;
    } 
    
    /**
     * Uses the cutoff taken by the last getNeedUploadedUserBehaviors call, or now if none was taken.
     */
    public void deleteUploadedBehaviors(int userId){
        // With no earlier read, this deletes everything the user recorded up to now. The cutoff is
        // not cleared afterwards, so a second call reuses it.
        String timeStr = null != mUploadCutoff ? mUploadCutoff : TimeUtil.format(System.currentTimeMillis(), false);
        String where = " create_time <= ? AND user_id = ? ";
        String[] selectionArgs = {timeStr, "" + userId};
        mResolver.delete(BehaviorProvider.CONTENT_URI, where, selectionArgs);
    }
    
    /**
     * Accepts null, since a provider query can return no cursor.
     */
    private void closeCursor(Cursor cursor){
        if (null != cursor) {
            cursor.close();
        }
    }
}
