/*
 * Lists the current user's received cards whose flag is 2, 4 or 5, leaving out cards that are
 * already friends. A CursorLoader queries CardProvider. Each finished load marks the adapter's
 * infos as read, turns every row into a RadarShowEntity with state 2, drops rows that
 * Card.is_friend resolves to a local card, and hands the rest to a RadarExchangeDetailAdapter
 * bound to the list. The static mService must be assigned before launch, because the adapter
 * receives it in onCreate.
 */
package com.valnetec.yunpian.app.cardexchange;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.adapter.RadarExchangeDetailAdapter;
import com.valnetec.yunpian.app.cardholder.Card;
import com.valnetec.yunpian.app.contentprovider.CardProvider;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.xmpp.service.XXService;

import java.util.ArrayList;
import java.util.List;

public class NewFriendActivity extends ActionBarActivity {
    /**
     * Id of the only loader on this screen; initLoader reuses an existing loader with this id
     * after recreation instead of starting a new query.
     */
    private static final int LOADER_RCV_CARD = 1;

    private String TAG = NewFriendActivity.class.getName();

    private static List<RadarShowEntity> mRadarShowEntities = new ArrayList<RadarShowEntity>();

    //数据提供者
    private final LoaderManager.LoaderCallbacks<Cursor> mCardDataLoaderListener =
            new LoaderManager.LoaderCallbacks<Cursor>() {
                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    // The three placeholders in IN must stay in step with the three flag values in
                    // the argument array, whose first entry is the user id turned into a string.
                    final String selectionClause = "holder = ? AND flag IN (?,?,?) ";
                    //只读取这三种状态的
                    final String[] mSelectionArgs = {YunPianApplication.getApplication().getUser_2().getUserId() + "", "2","4","5"};

                    return new CursorLoader(NewFriendActivity.this,
                            CardProvider.CONTENT_URI,
                            CardItem.PROJECTION,
                            selectionClause,
                            mSelectionArgs,
                            null);
                }

                // Runs after every load, including reloads when the provider's data changes, and
                // infos are marked read even when the cursor is null.
                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    // 标记信息已读
                    mAdapter.markInfosAsRead();
                    // A null cursor leaves the list as it was, while an empty cursor still goes
                    // through initAdapter so that the list is emptied.
                    if (data == null) {
                        Log.d(TAG, "data is null");
                    } else if (data.getCount() < 1) {
                        Log.d(TAG, "data count is 0");
                        initAdapter(data);
                    }else {
                        initAdapter(data);
                    }
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                }
            };
    private ListView mNewFriendList;
    /**
     * This is read once, when the adapter is built in onCreate. onDestroy sets it to null when the
     * screen finishes, so it must be assigned again before each launch.
     */
    public static XXService mService;
    private RadarExchangeDetailAdapter mAdapter;
    private ImageView mReturn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        initData();

    }

    private void initData() {
        mNewFriendList = (ListView) findViewById(R.id.ic_new_friend_list);
        // Built before initLoader because onLoadFinished calls into mAdapter, and a reused loader
        // can deliver its result as soon as it is started.
        mAdapter = new RadarExchangeDetailAdapter(this, mService);

        getSupportLoaderManager().initLoader(
                LOADER_RCV_CARD, null, mCardDataLoaderListener);
        mReturn = (ImageView) findViewById(R.id.ivReturn);
        mReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the whole list on each load and attaches the adapter again. For three cards of
     * which one is already a friend, the adapter receives two entries.
     */
    private void initAdapter(Cursor cursor) {
        ArrayList<Card> cardList = Card.extract_card(cursor);
        List<RadarShowEntity> showEntities = new ArrayList<RadarShowEntity>();
        for (Card card : cardList) {
            RadarShowEntity entity = addNewFriendEntity(card);
            if (entity != null) {
                showEntities.add(entity);
            }
        }
        mAdapter.setRadarShowEntities(showEntities);
        mNewFriendList.setAdapter(mAdapter);
    }

    /**
     * Only the first phone is copied, and none is set when the list is null or empty. A non-empty
     * local card id from Card.is_friend makes this return null, so the caller leaves the card out.
     */
    private RadarShowEntity addNewFriendEntity(Card card) {
        RadarShowEntity entity = new RadarShowEntity();
        entity.setCard_id(card.getCardId());
        entity.setName(card.getName());
        entity.setCompanyName(card.getCompany());
        entity.setPosition(card.getPosition());
        if (card.getPhones() != null && card.getPhones().size() > 0) {
            entity.setUserPhone(card.getPhones().get(0));
        }
        entity.setIndustry(card.getIndustry());
        entity.setHeadImgUrl(card.getHeadImgUrl());

        String local_card_id = Card.is_friend(card.getCardId());
        if (local_card_id != null && !"".equals(local_card_id)) {
            entity = null;
        }else {
            entity.setState(2);
        }
        return entity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRadarShowEntities.clear();
        // isFinishing is false when the activity is destroyed for a configuration change, so the
        // service survives for the recreated screen and is cleared only on a real finish.
        if (isFinishing()) {
            mService = null;
        }
    }
}
