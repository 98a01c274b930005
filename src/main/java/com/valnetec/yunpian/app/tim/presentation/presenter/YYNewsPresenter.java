/*
 * Loads the current account's newest news row and its count of rows with flag 1 through two
 * loaders, and passes both to the view once both are in. getLastMessage restarts the row loader
 * and then calls getNewsCount; each onLoadFinished stores its result in a field and calls
 * updateView, which forwards only when both are set. The loaders finish asynchronously, so the
 * results can arrive in either order.
 */
package com.valnetec.yunpian.app.tim.presentation.presenter;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.YYNewsProvider;
import com.valnetec.yunpian.app.entity.NewsDataEntity;
import com.valnetec.yunpian.app.information.YYNewSManager;
import com.valnetec.yunpian.app.tim.presentation.viewfeatures.YYNewsMessageView;
import com.valnetec.yunpian.app.util.LogUtil;

public class YYNewsPresenter {
    private FragmentActivity activity;

    private YYNewsMessageView yyNewsMessageView;

    private NewsDataEntity newsDataEntity = null;
    private int unreadCount = 0;
    /**
     * Set when the count loader delivers; neither this nor newsDataEntity is reset anywhere here,
     * so later empty loads keep the earlier values.
     */
    private boolean isUnreadCountGet = false;

    public YYNewsPresenter(FragmentActivity activity, YYNewsMessageView yyNewsMessageView) {
        this.activity = activity;
        this.yyNewsMessageView = yyNewsMessageView;
    }

    /**
     * Loader ids: the count loader uses 67, one above the last-message id, so the two loaders stay
     * distinct in the activity's loader manager.
     */
    private static int LOADER_ID_GET_LAST_MESSAGE = 66;
    private static int LOADER_ID_GET_NEW_COUNT = LOADER_ID_GET_LAST_MESSAGE + 1;

    /**
     * Example: if the count 3 arrives first, nothing shows until the row loader sets
     * newsDataEntity, then the view gets that entity with 3.
     */
    public void updateView(){
        if(newsDataEntity != null){
            if(isUnreadCountGet){
                yyNewsMessageView.onGetYYNewsLastMessage(newsDataEntity, unreadCount);
            }
        }
    }

    public void getLastMessage() {
        LoaderManager.LoaderCallbacks<Cursor> cb = new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader onCreateLoader(int id, Bundle args) {
                int userId = YunPianApplication.getApplication().getAccount().getUserId();
                String mSelectionClause = "user_id = ?";
                String[] mSelectionArgs = {"" + userId};
                // Appends limit 1 to the sort order so that, if the provider passes it into its
                // SQL, only the row with the largest create_time returns.
                String orderBy = "create_time desc limit 1";
                return new CursorLoader(
                        activity,   // Parent activity context
                        YYNewsProvider.CONTENT_URI,        // Table to query
                        null,     // Projection to return
                        mSelectionClause,            // Selection clause
                        mSelectionArgs,            // Selection arguments
                        orderBy             // Sort order
                );
            }

            @Override
            public void onLoadFinished(Loader loader, Cursor cursor) {
                // An empty result returns early, keeping any earlier newsDataEntity and skipping
                // the view update.
                if (cursor == null || cursor.getCount() == 0) {
                    return;
                }
                LogUtil.d("count=" + cursor.getCount());
                cursor.moveToFirst();
                newsDataEntity = new NewsDataEntity();
                newsDataEntity.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
                newsDataEntity.newsList = YYNewSManager.getDbArticles(cursor.getString(cursor.getColumnIndex("json_data")));
                newsDataEntity.userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                newsDataEntity.flag= cursor.getInt(cursor.getColumnIndex("flag"));
                newsDataEntity.id= cursor.getInt(cursor.getColumnIndex("_id"));
                updateView();
            }

            @Override
            public void onLoaderReset(Loader loader) {

            }
        };

        // restartLoader drops an earlier loader with this id, so each call runs a fresh query with
        // these callbacks.
        activity.getSupportLoaderManager().restartLoader(LOADER_ID_GET_LAST_MESSAGE, null, cb);

        // Requesting the count right after means one getLastMessage call refreshes both values
        // updateView waits for.
        getNewsCount();
    }

    public void getNewsCount(){
        LoaderManager.LoaderCallbacks<Cursor> cb = new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader onCreateLoader(int id, Bundle args) {
                int userId = YunPianApplication.getApplication().getAccount().getUserId();
                String mSelectionClause = "user_id = ? AND flag = 1";
                String[] mSelectionArgs = {"" + userId};
                // The aggregate is aliased as count so onLoadFinished can look it up by that
                // column name.
                String[] projection = {"count(*) as count"};
                return new CursorLoader(
                        activity,   // Parent activity context
                        YYNewsProvider.CONTENT_URI,        // Table to query
                        projection,     // Projection to return
                        mSelectionClause,            // Selection clause
                        mSelectionArgs,            // Selection arguments
                        null             // Default sort order
                );
            }

            @Override
            public void onLoadFinished(Loader loader, Cursor cursor) {
                if (cursor == null || cursor.getCount() == 0) {
                    return;
                }
                LogUtil.d("count=" + cursor.getCount());
                cursor.moveToFirst();
                unreadCount = cursor.getInt(cursor.getColumnIndex("count"));
                isUnreadCountGet = true;
                updateView();
            }

            @Override
            public void onLoaderReset(Loader loader) {

            }
        };

        activity.getSupportLoaderManager().restartLoader(LOADER_ID_GET_NEW_COUNT, null, cb);
    }
}
