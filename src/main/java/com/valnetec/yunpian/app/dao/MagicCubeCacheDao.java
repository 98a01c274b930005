/*
 * Caches the ad, user and group entries of a magic cube response as JSON rows in one table, with
 * each row tagged by a numeric type. saveDataToDb flattens the three lists into rows, and insert
 * replaces the whole table with them. The clearing step writes straight to the database through
 * the helper, while the insert goes through the content provider.
 */
package com.valnetec.yunpian.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.MagicCubeCacheProvider;
import com.valnetec.yunpian.app.database.DatabaseHelper;
import com.valnetec.yunpian.app.entity.AdInfoEntity;
import com.valnetec.yunpian.app.entity.MagicCubeCacheEntity;
import com.valnetec.yunpian.app.entity.MagicCubeDataEntity;
import com.valnetec.yunpian.app.util.ConvertUtil;
import com.valnetec.yunpian.app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MagicCubeCacheDao {
    
    /**
     * The application object, used as the context for the content resolver and the database
     * helper.
     */
    private Context mContext;
    private static final String TAG = "MagicCubeCacheDao";
    public MagicCubeCacheDao(){
        mContext = YunPianApplication.getApplication();
    }
    /**
     * 保存广告、玩伴、群的魔方数据
     */
    public void saveDataToDb(MagicCubeDataEntity data){
        // Types used: 1 for ads, 2 for user info, 3 for group info, each stored as its JSON
        // string; a null or empty list adds no rows.
        List<MagicCubeCacheEntity> magicCubeCacheEntities = new ArrayList<MagicCubeCacheEntity>();
        //广告信息
        if (null != data.advert_info && !data.advert_info.isEmpty()) {
            for (AdInfoEntity adInfoEntity : data.advert_info) {
                MagicCubeCacheEntity entity = new MagicCubeCacheEntity();
                entity.setType(1);
                entity.setContent(ConvertUtil.toJson(adInfoEntity));
                magicCubeCacheEntities.add(entity);
            }
        }
        //玩伴信息
        if (null != data.user_info && !data.user_info.isEmpty()) {
            for (MagicCubeDataEntity.UserInfoEntity userInfoEntity : data.user_info) {
                MagicCubeCacheEntity entity = new MagicCubeCacheEntity();
                entity.setType(2);
                entity.setContent(ConvertUtil.toJson(userInfoEntity));
                magicCubeCacheEntities.add(entity);
            }
        }
        //群信息
        if(null != data.group_info && !data.group_info.isEmpty()){
            for (MagicCubeDataEntity.GroupInfoEntity groupInfoEntity : data.group_info) {
                MagicCubeCacheEntity entity = new MagicCubeCacheEntity();
                entity.setType(3);
                entity.setContent(ConvertUtil.toJson(groupInfoEntity));
                magicCubeCacheEntities.add(entity);
            }
        }
        LogUtil.i("size : " + magicCubeCacheEntities.size());
        // Runs even when every list is empty; insert then returns early, so the previous cache is
        // kept.
        insert(magicCubeCacheEntities);
    }
    
    public void insert(final List<MagicCubeCacheEntity> cubeCacheEntities){
        // With no rows to write, the existing cache is left as it is instead of being wiped.
        if (null == cubeCacheEntities || cubeCacheEntities.isEmpty()) return ;
        // Clears the whole table first so the cache holds only this batch; the clearing has its
        // own transaction, apart from the bulk insert below.
        cleaAll();
        ContentValues[] values = new ContentValues[cubeCacheEntities.size()];
        for (int i = 0; i < cubeCacheEntities.size(); i++) {
            MagicCubeCacheEntity entity = cubeCacheEntities.get(i);
            ContentValues cv = new ContentValues();
            cv.put("type", entity.getType());
            cv.put("content", entity.getContent());
            values[i] = cv;
        }
        mContext.getContentResolver().bulkInsert(MagicCubeCacheProvider.CONTENT_URI, values);
    }
    
    /**
     * Deletes every row of magic_cube_cache through the database helper, not the provider;
     * endTransaction in finally closes the transaction even if execSQL throws, and the delete is
     * rolled back in that case.
     */
    public void cleaAll(){
        DatabaseHelper database = DatabaseHelper.getInstance(mContext);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        String clearSql = "delete from magic_cube_cache";
        sqlDB.beginTransaction();
        try {
            sqlDB.execSQL(clearSql);
            sqlDB.setTransactionSuccessful();
        } finally {
            sqlDB.endTransaction();
        }
    }
}
