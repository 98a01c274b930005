/*
 * Shows the list of new-friend entries and keeps it in step with the database. onCreate builds the
 * manager, list view and adapter, then starts a loader that supplies a cursor over the new-friend
 * rows. Each delivered cursor is copied into memory and turned into display entities on a worker
 * thread, and the result goes back to the UI thread through the Handler. The Handler installs the
 * list in the adapter only if no newer load has begun. When the add-to-group screen, started from
 * the adapter with REQUEST_CODE, returns RESULT_OK, a success toast is shown.
 */
package com.valnetec.yunpian.app.say_say.details_page.new_friend;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.ListView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.say_say.details_page.new_friend.show_entity.ShowEntity;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.util.ArrayList;
import java.util.List;

public class NewFriendActivity extends BaseActivity {

    /**
     * Static, so every instance of the activity shares it; it is emptied in onDestroy.
     */
    private static List<ShowEntity> mShowEntities = new ArrayList<>();
    private NewFriendsAdapter mAdapter;
    private NewFriendManager mFriendManager;
    private ListView mNewFriendList;

    public static final int REQUEST_CODE = 1;

    private List<ShowEntity> mList;
    private static final int LOADER_RCV_CARD = 44;
    private static final int LOADE_FINISH = 101;
    /**
     * Raised once per delivered cursor. The Handler drops results from older loads, so a slow
     * earlier worker cannot overwrite a newer list. For example, if loads 1 and 2 both run and
     * load 1 ends last, its message carries 1 while the field holds 2, and it is ignored.
     */
    private int mLoadGeneration;

    /**
     * Created while the activity is built on the main thread, so it binds to the main looper and
     * handleMessage runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(LOADE_FINISH == msg.what && msg.arg1 == mLoadGeneration) {
                mList = (List<ShowEntity>) msg.obj;
                initAdapter(mList);
            }
        }
    };

    private final LoaderManager.LoaderCallbacks<Cursor> mCardDataLoaderListener = new LoaderManager
            .LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return mFriendManager.getFriendLoader(NewFriendActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
            // Building entities runs a card query for each online row, so it happens on a worker
            // thread on a copy of the rows. The result is handed over in the handler message.
            final Cursor copy = copyCursor(data);
            // Raised on the UI thread before the worker starts, so each worker holds its own
            // generation value.
            final int generation = ++mLoadGeneration;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    List<ShowEntity> list;
                    try {
                        list = mFriendManager.showList(copy);
                    } finally {
                        // The copy is closed even if showList throws; a null copy stands for a
                        // null cursor from the loader.
                        if (copy != null) {
                            copy.close();
                        }
                    }
                    mHandler.obtainMessage(LOADE_FINISH, generation, 0, list).sendToTarget();
                }
            });
            thread.start();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend);
        ToolBarUtil.setToolBar(this);
        initData();


    }

    private void initData() {
        mFriendManager = new NewFriendManager();
        mNewFriendList = (ListView) findViewById(R.id.ic_new_friend_list);
        mAdapter = new NewFriendsAdapter(this);
        // If a loader with this id already exists, it is reused and its last result is delivered
        // again.
        getSupportLoaderManager().initLoader(LOADER_RCV_CARD, null, mCardDataLoaderListener);
    }

    /**
     * Reads every row eagerly into a MatrixCursor with the same column names, sized to the source
     * row count. A null source gives null.
     */
    private static Cursor copyCursor(Cursor source) {
        if (source == null) {
            return null;
        }
        MatrixCursor copy = new MatrixCursor(source.getColumnNames(), source.getCount());
        int columns = source.getColumnCount();
        // Rewinds first, because the source position may be anywhere when it is handed over.
        source.moveToPosition(-1);
        while (source.moveToNext()) {
            Object[] row = new Object[columns];
            for (int i = 0; i < columns; i++) {
                // Keeps each cell's stored type; the default branch covers string columns.
                switch (source.getType(i)) {
                    case Cursor.FIELD_TYPE_NULL: row[i] = null; break;
                    case Cursor.FIELD_TYPE_INTEGER: row[i] = source.getLong(i); break;
                    case Cursor.FIELD_TYPE_FLOAT: row[i] = source.getDouble(i); break;
                    case Cursor.FIELD_TYPE_BLOB: row[i] = source.getBlob(i); break;
                    default: row[i] = source.getString(i); break;
                }
            }
            copy.addRow(row);
        }
        // Leaves the source before its first row again, so later readers start from a known
        // position.
        source.moveToPosition(-1);
        return copy;
    }

    private void initAdapter(List<ShowEntity> list) {
        mAdapter.setShowEntities(list);
        // Sets the adapter again on every delivery; setShowEntities has already swapped in the new
        // list.
        mNewFriendList.setAdapter(mAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            CommonUtil.showToast(R.string.tip_add_new_friend_success, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mShowEntities.clear();
    }

}
