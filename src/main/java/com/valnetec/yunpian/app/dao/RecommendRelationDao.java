/*
 * Stores recommendation relation rows through RecommendRelationContentProvider.
 * addRecommendRelation works as insert-or-update, and isExist decides which path is taken.
 */
package com.valnetec.yunpian.app.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valnetec.yunpian.app.contentprovider.RecommendRelationContentProvider;
import com.valnetec.yunpian.app.database.recommend_relation.RecommendRelationTable;
import com.valnetec.yunpian.app.entity.RecommendRelationEntity;
import com.valnetec.yunpian.app.util.LogUtil;

public class RecommendRelationDao {
    private ContentResolver mResolver;

    public RecommendRelationDao(Context context) {
        this.mResolver = context.getContentResolver();
    }

    /**
     * Returns true after an insert and false after an update. Either way, the same ContentValues
     * are written.
     */
    public boolean addRecommendRelation(RecommendRelationEntity recommendRelationEntity) {
        final ContentValues cv = new ContentValues();
        cv.put("myself_user_id", recommendRelationEntity.getMyselfUserId());
        cv.put("original_user_id", recommendRelationEntity.getOriginalUserId());
        cv.put("original_card_id", recommendRelationEntity.getOriginalCardId());
        cv.put("agency_user_id", recommendRelationEntity.getAgencyUserId());
        cv.put("agency_card_id", recommendRelationEntity.getAgencyCardId());
        cv.put("aimed_user_id", recommendRelationEntity.getAimedUserId());
        cv.put("agency_card_id", recommendRelationEntity.getAimedCardId());
        cv.put("state", recommendRelationEntity.getState());
        cv.put("valid", recommendRelationEntity.getValid());
        cv.put("exchange_id", recommendRelationEntity.getExchangeId());

        // Existence is judged by myself_user_id, exchange_id and the valid flag. The update below
        // instead matches on the myself, agency, aimed and original user ids plus the valid flag.
        if(isExist(recommendRelationEntity)){
            LogUtil.e( "该条记录已经存在，将不会进行插入操作");

            // Only rows still marked VALID are matched.
            final String where = "myself_user_id = ? AND "
                    + "agency_user_id = ? AND "
                    + "aimed_user_id = ? AND "
                    + "original_user_id = ? AND "
                    + "valid = ?";
            final String[] whereArgs = {
                    recommendRelationEntity.getMyselfUserId()+"",
                    recommendRelationEntity.getAgencyUserId()+"",
                    recommendRelationEntity.getAimedUserId()+"",
                    recommendRelationEntity.getOriginalUserId()+"",
                    RecommendRelationTable.VALID+""
            };

            // 更新记录
            mResolver.update(RecommendRelationContentProvider.CONTENT_URI, cv, where, whereArgs);
            return false;
        }

        mResolver.insert(RecommendRelationContentProvider.CONTENT_URI, cv);
        return true;
    }

    /**
     * Returns true when at least one VALID row has the same myself_user_id and exchange_id. A null
     * cursor counts as not found.
     */
    public boolean isExist(RecommendRelationEntity entity){
        final String mSelection = "myself_user_id = ? AND "
                + "exchange_id = ? AND "
                + "valid = ?";
        final String[] mSelectionArgs = {
                entity.getMyselfUserId()+"",
                entity.getExchangeId()+"",
                RecommendRelationTable.VALID+""
        };

        // 查找记录
        Cursor cursor = mResolver.query(RecommendRelationContentProvider.CONTENT_URI,
                RecommendRelationTable.mProjection, mSelection, mSelectionArgs, null);


        // The cursor is closed on both paths before the method returns.
        if(cursor != null && cursor.getCount() != 0)
        {
            closeCursor(cursor);
            return true;
        }
        closeCursor(cursor);
        return false;
    }

    private void closeCursor(Cursor cursor) {
        if(null!=cursor){
            cursor.close();
        }
    }
}
