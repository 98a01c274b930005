/*
 * Loads cached cube entries from a content provider through a loader, groups them by type into one
 * MagicCubeDataEntity holding advert, user and group lists, and posts it on the EventBus under the
 * caller's tag. Each manager gets its own loader id when created, and every call on that instance
 * reuses it. When the cache has no rows, the posted event carries a null entity.
 */
package com.valnetec.yunpian.app.controller;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.valnetec.yunpian.app.contentprovider.MagicCubeCacheProvider;
import com.valnetec.yunpian.app.database.MagicCubeCacheTable;
import com.valnetec.yunpian.app.entity.AdInfoEntity;
import com.valnetec.yunpian.app.entity.MagicCubeCacheEntity;
import com.valnetec.yunpian.app.entity.MagicCubeDataEntity;
import com.valnetec.yunpian.app.util.IdentifyUtil;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class MagicCubeManager {

    /**
     * Taken once per instance from IdentifyUtil and reused by every getMagicCubeData call on this
     * manager.
     */
    private int loaderId = IdentifyUtil.getIdentifier();

    public void getMagicCubeData(final FragmentActivity activity, final String tag) {
        LoaderManager.LoaderCallbacks<Cursor> cb = new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // No selection is given, so every cached row is read, in the provider's default
                // order.
                return new CursorLoader(activity, MagicCubeCacheProvider.CONTENT_URI, MagicCubeCacheTable.PROJECTION, null, null, null);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                GetMagicCubeDataEvent event = new GetMagicCubeDataEvent();

                List<MagicCubeCacheEntity> cubeCacheEntities = null;
                if (data != null && data.getCount() != 0) {
                    cubeCacheEntities = new ArrayList<>();
                    try {
                        // The loop starts from the cursor's current position, which for a freshly
                        // loaded cursor is before the first row.
                        while (data.moveToNext()) {
                            MagicCubeCacheEntity entity = new MagicCubeCacheEntity(data);
                            cubeCacheEntities.add(entity);
                        }
                    } catch (Exception e) {
                        // 读取出错时停止读取，保留已读取的条目
                    }
                }
                // transfer runs outside the try, so a failure while grouping leaves onLoadFinished
                // instead of being swallowed.
                MagicCubeDataEntity dataEntity = transfer(cubeCacheEntities);
                event.magicCubeDataEntity = dataEntity;
                EventBus.getDefault().post(event, tag);
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        };

        // initLoader reuses an existing loader with this id, so repeated calls may redeliver the
        // earlier result.
        activity.getSupportLoaderManager().initLoader(loaderId, null, cb);
    }

    private MagicCubeDataEntity transfer(List<MagicCubeCacheEntity> cubeCacheEntities) {
        MagicCubeDataEntity cubeDataEntity;
        // A null or empty list gives null, so subscribers must check magicCubeDataEntity for null.
        if (cubeCacheEntities == null || cubeCacheEntities.isEmpty()) {
            return null;
        }
        cubeDataEntity = new MagicCubeDataEntity();
        for (MagicCubeCacheEntity cacheEntity : cubeCacheEntities) {
            // The type decides which list gets the entry, and getObj must return the matching
            // class or the cast throws; types other than 1 to 3 are dropped, so types [1, 2, 2, 7]
            // give one advert, two users and no group.
            int type = cacheEntity.getType();
            // 1: 广告, 2: 用户, 3: 群组
            switch (type) {
                case 1:
                    AdInfoEntity adInfoEntity = (AdInfoEntity) cacheEntity.getObj();
                    cubeDataEntity.advert_info.add(adInfoEntity);
                    break;
                case 2:
                    MagicCubeDataEntity.UserInfoEntity userInfoEntity = (MagicCubeDataEntity.UserInfoEntity) cacheEntity.getObj();
                    cubeDataEntity.user_info.add(userInfoEntity);
                    break;
                case 3:
                    MagicCubeDataEntity.GroupInfoEntity groupInfoEntity = (MagicCubeDataEntity.GroupInfoEntity) cacheEntity.getObj();
                    cubeDataEntity.group_info.add(groupInfoEntity);
                    break;
            }
        }
        return cubeDataEntity;
    }

    /**
     * An inner class, so it is created through this manager, as the load callback does.
     */
    public class GetMagicCubeDataEvent {

        public MagicCubeDataEntity magicCubeDataEntity;
    }
}
