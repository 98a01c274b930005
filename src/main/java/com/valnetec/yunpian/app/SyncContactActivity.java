/*
 * Shows the user's synced phone contacts split into three groups by sync status, and invites every
 * not-yet-invited contact with one button. onCreate wires the views, the empty group arrays and a
 * main-thread handler, then starts a query against the synced contacts provider, delayed if the
 * sync service is still running. The query result is read on a worker thread into the shared
 * SparseArrays, and MSG_UPDATE_UI is then posted so the handler builds the adapter, hides the
 * progress bar, advances the paging index and adds the ResitedContactShowFragment. The one-key
 * invite walks the exchange and not-registered groups on another thread through the adapter, so it
 * depends on the adapter that MSG_UPDATE_UI creates.
 */
package com.valnetec.yunpian.app;

import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cengalabs.flatui.views.FlatButton;
import com.valnetec.yunpian.app.adapter.SyncContactAdapter;
import com.valnetec.yunpian.app.cardholder.Card;
import com.valnetec.yunpian.app.cardholder.SearchableActivity;
import com.valnetec.yunpian.app.contentprovider.SyncContactsProvider;
import com.valnetec.yunpian.app.database.SyncContacts;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ContactInfo;
import com.valnetec.yunpian.app.version_manage.SyncContactsService;

import java.util.ArrayList;

public class SyncContactActivity extends ActionBarActivity implements
        AbsListView.OnScrollListener {
    private final static String TAG = SyncContactActivity.class.getSimpleName();
    /**
     * Page size of the contact query; startIndex grows by this amount after each load, e.g. from 0
     * to 50.
     */
    private final int QUERY_NUM = 50;
    /**
     * The only message the handler acts on; it is sent by the query callback or by the reader
     * thread once the contact groups are filled.
     */
    private final int MSG_UPDATE_UI = 100;
    private ListView mContactList;
    private ProgressBar mLoadProgress;
    private FlatButton mOnekeyInvite;
    private FrameLayout flShow;
    private ResitedContactShowFragment showFragment;
    /** if the contacts adapter is loading contacts info */
    private boolean mIsLoading = false;
    /** if the contacts adapter has started */
    private boolean mIsStartAdapter = false;
    /**
     * Row the list scrolls to after a new adapter is set; nothing in this class changes it from 0.
     */
    private int mAdapterSelectionPos = 0;
    /**
     * Row offset for the next page of the query, read by getQueryStartPos and advanced by
     * updateQueryIndex.
     */
    private int startIndex = 0;
    private AsyncQueryHandler mAsyncQueryHandler;
    private SyncContactAdapter mSyncContactAdapter;
    /**
     * Contacts whose sync status is NOT_INVITED, keyed 0, 1, 2 and so on in cursor order, so a key
     * doubles as a list position; the two arrays below follow the same scheme for NOT_REGISTED and
     * INVITED.
     */
    private SparseArray<ContactInfo> mExchangeContactsInfo;
    private SparseArray<ContactInfo> mInvitedContactsInfo;
    private SparseArray<ContactInfo> mNotRegContactsInfo;
    /**
     * Main-thread handler created by initHandler; the query callback and the reader thread post
     * MSG_UPDATE_UI to it.
     */
    private Handler mHandler;
    private ArrayList<Card> mCardBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_contact);
        // The order matters: the views must exist before the adapter step shows the progress bar,
        // the arrays before rows are sorted into them, and the handler field before any query
        // result is posted to it.
        initView();
        initData();
        initHandler();
        setContactAdapter();
        initFunction();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sync_contact, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home (up) finishes the activity and the search item opens SearchableActivity; either way
        // the superclass result is returned.
        if (android.R.id.home == id) {
            finish();
        } else if (R.id.menu_search == id) {
            Intent searchIntent = new Intent(this, SearchableActivity.class);
            startActivity(searchIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            // The mask covers show-home, home-as-up and title, while the options set only the last
            // two, so the app icon is hidden but the up arrow and title show.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE,
                    ActionBar.DISPLAY_SHOW_HOME
                    | ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE);
        }
        mContactList = (ListView) findViewById(R.id.iv_contact_list);
        mLoadProgress = (ProgressBar) findViewById(R.id.iv_load_progress);
        mOnekeyInvite = (FlatButton) findViewById(R.id.btn_one_key_invite);
        flShow=(FrameLayout) findViewById(R.id.flShow);
    }

    private void initData() {
        mExchangeContactsInfo = new SparseArray<ContactInfo>();
        mExchangeContactsInfo.clear();
        mInvitedContactsInfo = new SparseArray<ContactInfo>();
        mInvitedContactsInfo.clear();
        mNotRegContactsInfo = new SparseArray<ContactInfo>();
        mNotRegContactsInfo.clear();
        mCardBox = Card.get_card_box();
    }

    private void initFunction() {
        // The activity itself receives the list's scroll events; each click on the invite button
        // starts inviteAllContacts.
        mContactList.setOnScrollListener(this);
        mOnekeyInvite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inviteAllContacts();
            }
        });
    }

    private void setContactAdapter() {
        // Query results arrive on the thread that created this handler, which is the main thread
        // because this runs from onCreate.
        mAsyncQueryHandler = new AsyncQueryHandler(getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie,
                    final Cursor cursor) {
                super.onQueryComplete(token, cookie, cursor);

                // A null cursor ends the callback without posting MSG_UPDATE_UI.
                if (null == cursor) {
                    return;
                }
                // With no rows, the empty groups are still posted so the list gets an adapter and
                // the progress bar is hidden.
                if (cursor.getCount() == 0) {// no synced contacts found
                    Log.d(TAG, "onQueryComplete: size = 0");
                    CommonUtil.showToast(R.string.not_sync_contacts, Toast.LENGTH_LONG);
                    mHandler.sendEmptyMessage(MSG_UPDATE_UI);
                    cursor.close();
                } else {
                    // Reading the rows is moved off the main thread; from here this thread owns
                    // the cursor and closes it after the loop.
                    Thread mReadContactsThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (cursor.getCount() > 0) {
                                // Rewinds to before the first row so that moveToNext visits every
                                // row, including the first.
                                cursor.moveToPosition(-1);
                                while (cursor.moveToNext()) {
                                    String contactId = cursor
                                            .getString(cursor
                                                    .getColumnIndex("contact_id"));
                                    String name = cursor
                                            .getString(cursor
                                                    .getColumnIndex("contact_name"));
                                    String phone = cursor
                                            .getString(cursor
                                                    .getColumnIndex("contact_mobile_one"));
                                    int mSyncStatus = cursor
                                            .getInt(cursor
                                                    .getColumnIndex("sync_status"));
                                    String photoUrl = cursor
                                            .getString(cursor
                                                    .getColumnIndex("photo_uri"));
                                    ContactInfo contactInfo = new ContactInfo();
                                    contactInfo.contactId = contactId;
                                    contactInfo.name = name;
                                    contactInfo.phones.put(0, phone);
                                    contactInfo.state = mSyncStatus;
                                    contactInfo.photoUri = photoUrl;
                                    // Each row is appended to the group matching its status, with
                                    // the group's current size as the key, so keys stay dense;
                                    // rows with any other status are dropped. For example, the
                                    // third NOT_INVITED row gets key 2.
                                    if (mSyncStatus == SyncContacts.NOT_REGISTED) {
                                        int pos = mNotRegContactsInfo.size();
                                        mNotRegContactsInfo.put(pos,
                                                contactInfo);
                                    } else if (mSyncStatus == SyncContacts.NOT_INVITED) {
                                        int pos = mExchangeContactsInfo.size();
                                        mExchangeContactsInfo.put(pos,
                                                contactInfo);
                                    } else if (mSyncStatus == SyncContacts.INVITED) {
                                        int pos = mInvitedContactsInfo.size();
                                        mInvitedContactsInfo
                                                .put(pos, contactInfo);
                                    }
                                }
                            }
                            Log.i(TAG, "mExchangeContactsInfo size:"
                                    + mExchangeContactsInfo.size());
                            cursor.close();
                            // Posting instead of touching the views here keeps the adapter and
                            // view work on the main thread.
                            mHandler.sendEmptyMessage(MSG_UPDATE_UI);
                        }
                    });
                    mReadContactsThread.start();
                }

            }
        };
        // Marks a load as in progress and shows the spinner until MSG_UPDATE_UI hides it.
        mIsLoading = true;
        mLoadProgress.setVisibility(View.VISIBLE);
        // delay the query while the sync contacts service is running
        int delayMillis = 0;
        // A running sync delays the query by 10000 ms; otherwise the delay is 0 and the query is
        // posted at once.
        if (SyncContactsService.isSyncRunning()) {
            delayMillis = 10000;// wait for 10 seconds
        }
        // This local handler shadows the field of the same name and only schedules the query on
        // the main thread.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String[] columns = { "contact_id",
                        "contact_name",
                        "contact_mobile_one",
                        "sync_status", "photo_uri" };
                // Rows flagged as deleted are excluded.
                String where = "flag != "
                        + SyncContacts.FLAG_DELETED;

                // From startIndex and QUERY_NUM this gives "_id ASC LIMIT 0, 50" on the first
                // load.
                String orderBy = "_id ASC LIMIT "
                        + getQueryStartPos() + ", " + QUERY_NUM;
                // Token 0 and a null cookie are passed; onQueryComplete passes both to super and
                // otherwise ignores them.
                mAsyncQueryHandler.startQuery(0, null,
                        SyncContactsProvider.CONTENT_URI,
                        columns, where, null/* selectionArgs */, null);
            }
        }, delayMillis);
    }

    private void showContactsRegistedFragment(){
        // The message can arrive after the user has left, so nothing is added once the activity is
        // finishing.
        if(isFinishing()){
            return;
        }
        FragmentTransaction mTransaction=getSupportFragmentManager().beginTransaction();
        // The fragment is created once and receives the exchange group only at creation; later
        // calls reuse the same instance.
        if(showFragment==null){
            showFragment=new ResitedContactShowFragment();
            if(mExchangeContactsInfo!=null){
                showFragment.setExchangeContactsInfo(mExchangeContactsInfo);
            }
        }
        flShow.setVisibility(View.VISIBLE);
        mTransaction.add(R.id.flShow, showFragment);
        // The commit is allowed even if the activity's state was already saved, because this runs
        // from an asynchronous message rather than a user action.
        mTransaction.commitAllowingStateLoss();
    }
    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_UPDATE_UI:
                    // A new adapter is built from the three groups on every message rather than an
                    // old one being refreshed.
                    mSyncContactAdapter = new SyncContactAdapter(
                            SyncContactActivity.this, getContentResolver(),
                            mExchangeContactsInfo, mInvitedContactsInfo,
                            mNotRegContactsInfo);
                    mContactList.setAdapter(mSyncContactAdapter);
                    mContactList.setSelection(mAdapterSelectionPos);
                    mLoadProgress.setVisibility(View.GONE);
                    mIsStartAdapter = true;
                    mIsLoading = false;
                    // Moves the query window forward by QUERY_NUM, e.g. from 0 to 50.
                    updateQueryIndex();
                    showContactsRegistedFragment();
                    break;
                default:
                    break;
                }
            }
        };
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // True when the last row of the list is on screen and an adapter has been set at least
        // once.
        if (firstVisibleItem + visibleItemCount == totalItemCount
                && mIsStartAdapter) {
            if (mIsLoading == false) {

            }
        }
    }

    private long getQueryStartPos() {
        return startIndex;
    }

    /**
     * Called once per completed load, from the handler.
     */
    private void updateQueryIndex() {
        startIndex += QUERY_NUM;
    }

    private void inviteAllContacts() {
        // When offline, only a toast is shown and nothing is invited.
        if (!CommonUtil.isOnline()) {
            CommonUtil.showToast(R.string.public_account_network_error,
                    Toast.LENGTH_LONG);
        } else {
            // Read on the main thread and captured as final for the worker thread.
            final String mPrimaryId = YunPianApplication.getApplication()
                    .getUser_2().getPrimaryCardId(this);
            // This must run after MSG_UPDATE_UI has created mSyncContactAdapter. Invited contacts
            // are never invited again, because only the exchange and not-registered lists are
            // walked and contacts already marked INVITED are skipped.
            if (null == mSyncContactAdapter) {
                return;
            }
            Thread mInviteContactsThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The index covers the exchange group first and then the not-registered group;
                    // getProperContact maps it to a contact.
                    for (int i = 0; i < mExchangeContactsInfo.size()
                            + mNotRegContactsInfo.size(); i++) {
                        ContactInfo CardInfo = getProperContact(i);
                        if (null == CardInfo) {
                            // A null contact means the index ran past both groups, so the loop
                            // stops.
                            break;
                        }
                        if (CardInfo.state == SyncContacts.INVITED) {
                            continue;
                        }
                        // After each invite, both the in-memory state and the stored record,
                        // looked up by the contact's first phone number, are set to INVITED.
                        mSyncContactAdapter.inviteOneContact(mPrimaryId,
                                CardInfo);
                        CardInfo.state = SyncContacts.INVITED;
                        SyncContacts.updateContactState(CardInfo.getPhones()
                                .get(0), SyncContacts.INVITED);
                        // pause briefly between invitations
                        try {
                            // Waits 150 ms between invitations; an interrupt is only printed and
                            // the loop goes on.
                            Thread.sleep(150);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            mInviteContactsThread.start();
        }
    }

    /**
     * Treats the two groups as one list. With 3 exchange and 2 not-registered contacts, pos 1
     * returns exchange key 1, pos 4 returns not-registered key 1 (4 - 3), and pos 5 returns null.
     */
    private ContactInfo getProperContact(int pos) {
        if (pos < mExchangeContactsInfo.size()) {
            return mExchangeContactsInfo.get(pos);
        } else {
            int index = pos - mExchangeContactsInfo.size();
            if (index < mNotRegContactsInfo.size()) {
                return mNotRegContactsInfo.get(index);
            } else {
                return null;
            }
        }
    }
}
