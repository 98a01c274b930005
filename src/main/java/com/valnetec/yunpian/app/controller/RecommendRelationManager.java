/*
 * Thin layer over RecommendRelationDao, built on the application context. It adds logging and a
 * batch form of the insert.
 */
package com.valnetec.yunpian.app.controller;

import android.content.Context;

import com.valnetec.yunpian.app.dao.RecommendRelationDao;
import com.valnetec.yunpian.app.entity.RecommendRelationEntity;
import com.valnetec.yunpian.app.util.LogUtil;

import java.util.List;

public class RecommendRelationManager {
    private Context mContext;
    private RecommendRelationDao recommendRelationDao;

    public RecommendRelationManager(final Context context) {
        this.mContext = context.getApplicationContext();
        recommendRelationDao = new RecommendRelationDao(mContext);
    }

    /**
     * Passes through the DAO's result: true for a fresh insert, false when an existing row was
     * updated instead.
     */
    public boolean addRecommendRelation(RecommendRelationEntity recommendRelationEntity) {
        LogUtil.i( "start insert recommendRelation");
        return recommendRelationDao.addRecommendRelation(recommendRelationEntity);
    }

    /**
     * The per-item results are discarded. An empty list does nothing, and a null list throws
     * before any write.
     */
    public void addRecommendRelation(List<RecommendRelationEntity> recommendRelationEntities) {
        if(null==recommendRelationEntities){
            throw new NullPointerException("recommendRelationEntities is null");
        }
        for(RecommendRelationEntity recommendRelationEntity : recommendRelationEntities ){
            addRecommendRelation(recommendRelationEntity);
        }
    }
}
