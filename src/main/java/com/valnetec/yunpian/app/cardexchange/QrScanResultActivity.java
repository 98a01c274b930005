/*
 * Shows one scanned card waiting for a decision and lets the user save or discard it. The card is
 * the row whose mirror_card_id is the passed id and whose flag is "2", read by a CursorLoader and
 * shown in a VisualCardFragment. The loader and the fragment attachment can finish in either
 * order, so setCardView runs from both callbacks and fills the fragment only once both are
 * present. XXService is bound in onCreate, with a login if the service is unauthenticated, and
 * unbound in onDestroy. Saving adds the card owner to the roster on a background thread and
 * accepts the card.
 */
package com.valnetec.yunpian.app.cardexchange;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.cardholder.Card;
import com.valnetec.yunpian.app.contentprovider.CardProvider;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.mine.VisualCardFragment;
import com.valnetec.yunpian.app.util.ConfigUtil;
import com.valnetec.yunpian.app.xmpp.service.XXService;

import java.util.ArrayList;

public class QrScanResultActivity extends ActionBarActivity {
    /**
     * Extra key set by QrScanActivity; its value is a mirror card id.
     */
    public static final String SHOW_CARD_ID = "show_card_id";
    private static final String TAG = QrScanResultActivity.class.getSimpleName();
    private VisualCardFragment mVisualCardFragment;
    /**
     * Null until the binding connects and again after a disconnect; the save listener checks for
     * this.
     */
    private XXService mXxService;
    private String mShowCardId = null;
    /**
     * Null until onLoadFinished reads the first matching row.
     */
    private Card mCard = null;
    private Button mSaveBtn = null;
    private Button mDiscardBtn = null;

    ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            mXxService = ((XXService.XXBinder) service).getService();
            mXxService.registerConnectionStatusCallback(null);

            if (!mXxService.isAuthenticated()) {
                mXxService.Login();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mXxService.unRegisterConnectionStatusCallback();
            mXxService = null;
        }
    };

    private void bindXMPPService() {
        Intent mServiceIntent = new Intent(this, XXService.class);
        bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindXMPPService() {
        // unbindService throws IllegalArgumentException when the connection is not bound. It is
        // swallowed so that onDestroy does not fail.
        try {
            unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan_result);

        bindXMPPService();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions (ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }

        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores it, and onAttachFragment fires again.
        if (savedInstanceState == null) {
            VisualCardFragment visualCardFragment = VisualCardFragment.newInstance(VisualCardFragment.SHOW_TYPE_DEFAULT);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.my_card_container, visualCardFragment);
            ft.commit();
        }

        // Must run before initLoader, because onCreateLoader reads mShowCardId for its selection
        // arguments.
        mShowCardId = getIntent().getExtras().getString(SHOW_CARD_ID);
        // Uses loader id 4 in this activity's LoaderManager; an existing loader with that id is
        // reused instead of recreated.
        getSupportLoaderManager().initLoader(4, null, mCardDataLoaderListener);
        mSaveBtn = (Button) findViewById(R.id.oper_save);
        mDiscardBtn = (Button) findViewById(R.id.oper_discard);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof VisualCardFragment) {
            Log.i(TAG, "onAttachFragment VisualCardFragment");
            mVisualCardFragment = (VisualCardFragment) fragment;

            setCardView();
        }
    }

    private void setCardView() {
        if ((mVisualCardFragment != null) && (mCard != null)) {
            mVisualCardFragment.setData(mCard, false);
        }
    }

    private View.OnClickListener save_btn_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saving needs the bound service for the roster call, so a click before the binding
            // connects is ignored.
            if (mXxService == null) {
                Log.w(TAG, "service not connected yet");
                return;
            }
            final String add_card_id = mCard.getCardId();
            addRosterThread(add_card_id);
            // Looks up the mirror id that was shown. Card.accept runs only when no local friend
            // card exists for it.
            final String is_card_exist = Card.is_friend(mShowCardId);
            if (is_card_exist == null) {
                Card.accept(add_card_id);
            }
            // The activity finishes at once, and the roster thread keeps running on its own.
            QrScanResultActivity.this.finish();
        }
    };

    private View.OnClickListener discard_btn_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Card.discard(mCard);
            QrScanResultActivity.this.finish();
        }
    };

    private final LoaderManager.LoaderCallbacks<Cursor> mCardDataLoaderListener = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Selects only the pending rows: the mirror card id must match and flag must equal the
            // string "2".
            final String mSelectionClause =  "mirror_card_id = ? AND flag = ?";
            final String[] mSelectionArgs = {mShowCardId, "2"};

            return new CursorLoader(QrScanResultActivity.this,
                    CardProvider.CONTENT_URI, CardItem.PROJECTION, mSelectionClause, mSelectionArgs, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (data == null) {
                Log.d(TAG, "data is null");
                return;
            }
            // When no row matches, the buttons get no listeners and the fragment stays empty.
            if (data.getCount() < 1) {
                Log.d(TAG, "data count is 0");
                return;
            }

            ArrayList <Card> mCardList = Card.extract_card(data);

            if (mCardList.size() == 0) {
                Log.i(TAG,  "card count is 0");
            } else {  //not handle multi cards

                // When several rows match, only the first is used.
                mCard = mCardList.get(0);

                // The listeners are attached only here, after mCard is set, so neither button can
                // run with a null card.
                mSaveBtn.setOnClickListener(save_btn_listener);
                mDiscardBtn.setOnClickListener(discard_btn_listener);

                setCardView();
            }
        }
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    private void addRosterThread(final String card_id) {
        Thread addRosterT = new Thread() {
            @Override
            public void run() {
                try {
                    final String mSelectionClause = "card_id = ?";
                    final String[] mSelectionArgs = {card_id};
                    // The query runs on this worker thread and looks the card up by its local
                    // card_id rather than the mirror id.
                    Cursor cur = getContentResolver().query(CardProvider.CONTENT_URI, CardItem.PROJECTION, mSelectionClause, mSelectionArgs, null);
                    Log.d(TAG, "cursor num: " + cur.getCount());
                    ArrayList<Card> cards = Card.extract_card(cur);
                    Card c = null;
                    if (cards.size() > 0) {
                        c = cards.get(0);
                    }
                    // The cursor is closed before the result is used, including when no row
                    // matched.
                    cur.close();
                    if (c == null) {
                        Log.w(TAG, "no card row for " + card_id);
                        return;
                    }
                    int user = c.getOwner();
                    // An owner of 0 gets no roster entry; any other owner id is turned into a JID.
                    if (user == 0) {
                        Log.d(TAG, "This owner is 0");
                    } else {
                        // The roster name is the card's name, and no groups are passed.
                        mXxService.addRosterItem(ConfigUtil.getXmppJid(user), c.getName(), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        addRosterT.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindXMPPService();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (android.R.id.home == id) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
