/*
 * Lets the user answer a received card by sending one of their own cards back. The target id comes
 * from the static TO_CARD_ID, and when it is null only the layout is shown, with no loader, pager
 * or button wired. One loader reads the target card and fills the header and mOwnerId, and another
 * reads the user's own cards. The pager adapter is built once both that cursor and the measured
 * pager height exist. The reply button posts the card on the current pager page on a new thread
 * and closes the screen when the response passes baseResultProc.
 */
package com.valnetec.yunpian.app.cardexchange;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.cengalabs.flatui.views.FlatButton;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.cardholder.Card;
import com.valnetec.yunpian.app.contentprovider.CardProvider;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.network.BaseApiService;
import com.valnetec.yunpian.app.network.RemoteApiService;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import java.util.ArrayList;

import retrofit.RetrofitError;

public class OnlineReplayCardActivity extends ActionBarActivity {
    private static String TAG = OnlineReplayCardActivity.class.getName();
    private JazzyViewPager mJazzyViewPager = null;
    /**
     * Read in onCreate and again in the card-info query, so it must hold the target id before the
     * activity starts; it is matched against both card_id and mirror_card_id.
     */
    public static String TO_CARD_ID = null;

    private static final int LOADER_SELF_ALL_CARD_NUM = 41;
    private static final int LOADER_CARD_INFO_BY_CARD_ID = 40;

    /**
     * Stays 0 until the first global layout reports the pager's measured height, and initAdapter
     * treats 0 as not yet measured.
     */
    private float mContianerHeight = 0.0f;
    private RcvCardAdapter mRcvPagerAdapter = null;
    private Cursor mRawData = null;
    private FlatButton mReplayBtn = null;

    /**
     * Runs on the worker thread started by the reply button, so the network call stays off the UI
     * thread. mOwnerId is still 0 if the card-info loader has not yet delivered a row. Network and
     * other Retrofit errors only log and keep the screen open. Any response accepted by
     * baseResultProc closes it, even one with a non-zero result_code.
     */
    private Runnable mSendOnlineCard = new Runnable() {
        @Override
        public void run() {
            // The pager adapter exists only after both the own-card cursor and the pager height
            // are known, so an earlier tap does nothing.
            if (null == mRcvPagerAdapter) {
                return;
            }
            Card myCard = mRcvPagerAdapter.getCard(mJazzyViewPager.getCurrentItem());
            BaseApiService.ExchangeInterface notifyInterface = RemoteApiService
                    .getExchangeInterface();
            BaseApiService.BaseResult result;

            try {
                result = notifyInterface.online_replay(mOwnerId, myCard.getCardId());
            } catch (RetrofitError e) {
                // network error
                if (e.isNetworkError()) {
                    Log.e(TAG, "online_replay: no internet connection!");
                }
                return;
            }

            // response proc
            if (!CommonUtil.baseResultProc(result)) {
                Log.d(TAG, "online_replay: baseResultProc failed");
            } else {
                if (0 != result.result_code) {
                    Log.e(TAG, "online_replay: result_code = " + result.result_code);
                }
                // finish activity
                finish();
            }
        }
    };

    private int mOwnerId = 0;

    private final LoaderManager.LoaderCallbacks<Cursor> mAllSelfCardNumLoaderListener =
            new LoaderManager.LoaderCallbacks<Cursor>() {
                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    // Own cards are those both held and owned by the current user id, with flag 1
                    // excluded.
                    final String selectionClause = "holder = ? AND owner = ? AND flag != ?";

                    final String[] mSelectionArgs = {YunPianApplication.getApplication()
                            .getUser_2().getUserId()
                            + "", YunPianApplication.getApplication().getUser_2().getUserId() + "", "1"};

                    return new CursorLoader(OnlineReplayCardActivity.this, CardProvider.CONTENT_URI,
                            CardItem.PROJECTION, selectionClause, mSelectionArgs, null);
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    // A null or empty result is ignored, so mRawData only holds a cursor with at
                    // least one row and initAdapter can rely on key 0 being filled.
                    if (data != null && data.getCount() > 0) {
                        Log.d(TAG, "onLoadFinished size " + data.getCount());
                        mRawData = data;
                        initAdapter();
                    }
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                }
            };

    private final LoaderManager.LoaderCallbacks<Cursor> mCardInfoLoaderListener =
            new LoaderManager.LoaderCallbacks<Cursor>() {
                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    final String selectionClause = "card_id = ? OR mirror_card_id = ? ";
                    final String[] mSelectionArgs = {TO_CARD_ID, TO_CARD_ID};

                    return new CursorLoader(OnlineReplayCardActivity.this, CardProvider.CONTENT_URI,
                            CardItem.PROJECTION, selectionClause, mSelectionArgs, null);
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    Log.d(TAG, "onLoadFinished SIZE: " + (data == null ? 0 : data.getCount()));
                    // Only the first matching row is used, both for the header and for the owner
                    // id the reply is sent to.
                    if (data != null && data.getCount() > 0) {
                        Card mCard = Card.extract_card(data).get(0);
                        initDataView(mCard);
                    }
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_replay_card);
        if (TO_CARD_ID != null) {
            getSupportLoaderManager().initLoader(LOADER_SELF_ALL_CARD_NUM, null,
                    mAllSelfCardNumLoaderListener);
            getSupportLoaderManager().initLoader(
                    LOADER_CARD_INFO_BY_CARD_ID, null, mCardInfoLoaderListener);
            mJazzyViewPager = (JazzyViewPager) findViewById(R.id.self_cards);
            mJazzyViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);

            ViewTreeObserver vto = mJazzyViewPager.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call, so the height is measured
                    // once; calling initAdapter here covers cards that finished loading before
                    // layout.
                    CommonUtil.removeOnGlobalLayoutListener(mJazzyViewPager, this);
                    mContianerHeight = mJazzyViewPager.getMeasuredHeight();
                    initAdapter();
                }
            });

            mReplayBtn = (FlatButton) findViewById(R.id.oper_replay_card);
            mReplayBtn.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Thread onlineExchange = new Thread(mSendOnlineCard);
                    onlineExchange.start();
                }
            });
        }
    }

    /**
     * Needs both the cursor and the height, so it is called from the load callback and from the
     * layout listener, and only the later call builds the adapter. The primary card goes to key 0
     * and the others to keys 1, 2, 3 in order. If several cards are flagged primary, the last one
     * seen keeps key 0.
     */
    private void initAdapter() {
        if ((null != mRawData) && (0.0f != mContianerHeight)) {
            SparseArray<Card> sparseArray = new SparseArray<Card>();
            ArrayList<Card> cardList = Card.extract_card(mRawData);
            int i = 1;
            boolean isExistPrimaryCard = false;

            for (Card card : cardList) {
                if (1 == card.getPrimaryFlag()) {
                    sparseArray.put(0, card);
                    isExistPrimaryCard = true;
                } else {
                    sparseArray.put(i, card);
                    i++;
                }
            }

            // With no primary card every key shifts down by one. Example: cards A, B and C fill
            // keys 1, 2 and 3 and leave i at 4. The loop moves them to 0, 1 and 2, key 3 is
            // removed, and A is marked primary.
            if (false == isExistPrimaryCard) {
                for (int k = 1; k < i; k++) {
                    sparseArray.put(k - 1, sparseArray.get(k));
                }
                sparseArray.remove(i - 1);
                sparseArray.get(0).setPrimaryFlag(1); // first card set to primary card
            }

            Log.d(TAG, "initAdapter, card num : " + i);

            mRcvPagerAdapter = new RcvCardAdapter(getSupportFragmentManager(),
                    sparseArray, mContianerHeight, mJazzyViewPager);
            mJazzyViewPager.setAdapter(mRcvPagerAdapter);
        }
    }

    private void initDataView(Card sendToCardInfo) {
        ImageView iv_head = (ImageView) findViewById(R.id.card_head);
        CommonUtil.setCardImage(iv_head, sendToCardInfo.getHeadImgUrl());

        TextView tv_name = (TextView) findViewById(R.id.card_name);
        tv_name.setText(sendToCardInfo.getName());

        TextView tv_position = (TextView) findViewById(R.id.card_position);
        tv_position.setText(sendToCardInfo.getPosition());

        TextView tv_company = (TextView) findViewById(R.id.card_company);
        tv_company.setText(sendToCardInfo.getCompany());

        // Kept for the reply request, which sends this owner id together with the chosen own card
        // id.
        mOwnerId = sendToCardInfo.getOwner();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
