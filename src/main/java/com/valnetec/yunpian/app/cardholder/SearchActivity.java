/*
 * Lets the user search the cards they hold and, when no card matches, falls back to searching
 * synced phone contacts. A loader reads the held cards into mCardList. Each edit of the search
 * box, or a tap on the search icon, runs search(), which filters those cards in memory and fills
 * mAdapter. If nothing matches, searchContacts starts an AsyncQueryHandler query, a worker thread
 * turns the rows into ContactInfo, and mHandler puts them in the list through
 * InviteContactAdapter. search() does nothing until the loader has delivered and a search text
 * exists, so onLoadFinished calls it again once the cards arrive.
 */
package com.valnetec.yunpian.app.cardholder;

import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.adapter.InviteContactAdapter;
import com.valnetec.yunpian.app.cardholder.widget.SearchContactAdapter;
import com.valnetec.yunpian.app.contentprovider.CardProvider;
import com.valnetec.yunpian.app.contentprovider.SyncContactsProvider;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.database.SyncContacts;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.util.ContactInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchActivity extends ActionBarActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = SearchActivity.class.getSimpleName();
    /**
     * The what code the contacts worker uses to post its result to mHandler; it is the only case
     * mHandler handles.
     */
    private static final int MSG_SEARCH_CONTACTS_RSLT = 200;

    private EditText etInputSearch;
    private ImageView ivSearch;
    private TextView tvCancel;
    private ListView lvSearchResult;
    private ProgressBar load_contacts_bar;

    /**
     * Intent extra key; when the starting intent carries it, onCreate fills the box with its value
     * and searches at once.
     */
    private static final String SREACH_STR = "search_str";

    private SearchContactAdapter mAdapter;
    private String mSearchText;
    /**
     * Set once the card loader delivers. Until then search() returns early, and onLoadFinished
     * applies any text typed before that.
     */
    private boolean mIsDataLoadFinished = false;

    private List<ContactInfo> mContactInfos = new ArrayList<ContactInfo>();
    /**
     * Cards from the loader, replaced on each load; search() filters this list in memory rather
     * than querying the provider again.
     */
    private ArrayList<Card> mCardList =  new ArrayList<Card>();

    /**
     * Created with the activity on the main thread, so the worker thread in searchContacts hands
     * its results here before any view is touched. A null obj (the empty-cursor case) leaves
     * mContactInfos as the empty list that onQueryComplete just set, so only the progress bar is
     * hidden.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEARCH_CONTACTS_RSLT:
                    if (msg.obj != null) {
                        mContactInfos = (List<ContactInfo>) msg.obj;
                    }
                    // Only a non-empty result replaces the card adapter; taps on these rows are
                    // then ignored, because the list's adapter is no longer mAdapter.
                    if (mContactInfos.size() > 0) {
                        InviteContactAdapter adapter = new InviteContactAdapter(SearchActivity.this);
                        adapter.setContactInfos(mContactInfos);
                        lvSearchResult.setAdapter(adapter);
                        lvSearchResult.setVisibility(View.VISIBLE);
                    }
                    load_contacts_bar.setVisibility(View.GONE);
                    break;
            }
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        etInputSearch=(EditText) findViewById(R.id.etInputSearch);
        ivSearch=(ImageView) findViewById(R.id.ivSearch);
        tvCancel=(TextView)findViewById(R.id.tvCancel);
        lvSearchResult =(ListView)findViewById(R.id.lvSearchResult);
        load_contacts_bar = (ProgressBar) findViewById(R.id.load_contacts_bar);

        // The card adapter is attached from the start so later searches can reuse it; contact
        // results swap in a different adapter.
        mAdapter = new SearchContactAdapter(this);
        lvSearchResult.setAdapter(mAdapter);
        // Loader id 0 leads to onCreateLoader; its delivery calls onLoadFinished, which runs
        // search() again.
        getSupportLoaderManager().initLoader(0, null, this);
        Intent intent = getIntent();
        // setText runs before setListener, so the watcher does not fire for this prefill and
        // search() is called directly. That call does nothing if the loader has not finished yet.
        if (intent.getStringExtra(SREACH_STR)!= null){
            mSearchText = intent.getStringExtra(SREACH_STR);
            etInputSearch.setText(mSearchText);
            search();
        }
        setListener();
    }

    private void setListener(){
        etInputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etInputSearch.getText()!=null){
                    // The trimmed text becomes the query on every edit, so each keystroke reruns
                    // the in-memory filter, and each miss starts a new contacts query.
                    mSearchText = etInputSearch.getText().toString().trim();
                }
                search();
            }
        });
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        lvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows from the contact fallback belong to another adapter, so tapping them opens
                // nothing.
                if (parent.getAdapter() != mAdapter) {
                    return;
                }
                CardHolderItem cardHolderItem = mAdapter.getItem(position);
                Intent intent = new Intent();
                Log.d(TAG, "onItemClick:" + cardHolderItem.card_id);
                intent.putExtra("card_id", cardHolderItem.card_id);
                intent.setClass(SearchActivity.this, CardDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     *根据输入匹配结果
     */
    private void search(){
        // Both guards must hold: the cards are loaded and some text is present. Before that the
        // call is a no-op.
        if (mIsDataLoadFinished && mSearchText != null) {
            List<CardHolderItem> filterCardHolderItems = new ArrayList<CardHolderItem>();
            // With no cards at all the match list stays empty, so the code below still goes on to
            // the contacts query.
            if(mCardList.size()==0){
                lvSearchResult.setVisibility(View.GONE);
            } else {
                for (Card card : mCardList) {
                    // Card.search decides the match; each hit is copied into a CardHolderItem
                    // holding what the row and the detail screen need.
                    if (card.search(mSearchText)) {
                        CardHolderItem cardHolderItem = new CardHolderItem();
                        cardHolderItem.card_id = card.getCardId();
                        cardHolderItem.headImgUrl = card.getHeadImgUrl();
                        Log.i(TAG, "card headImgUrl= " + cardHolderItem.headImgUrl);
                        cardHolderItem.industry = card.getIndustry();
                        cardHolderItem.name = card.getName();
                        cardHolderItem.sort_key = card.getSortKey();

                        cardHolderItem.companyName = card.getCompany();;
                        cardHolderItem.position = card.getPosition();;
                        List<String> phones = card.getPhones();
                        // Only the card's first phone is kept for the row.
                        cardHolderItem.userPhone = phones.get(0);
                        filterCardHolderItems.add(cardHolderItem);
                    }
                }
            }
            if (filterCardHolderItems.size() != 0) {
                // Puts the card adapter back if an earlier search left the contact adapter in the
                // list.
                if (lvSearchResult.getAdapter() != mAdapter) {
                    lvSearchResult.setAdapter(mAdapter);
                }
                mAdapter.setCardHolderItems(filterCardHolderItems, mSearchText);
                Collections.sort(filterCardHolderItems);
                lvSearchResult.setVisibility(View.VISIBLE);
            } else {
                // No card matched, so the list is hidden and phone contacts are searched with the
                // same text.
                lvSearchResult.setVisibility(View.GONE);
                searchContacts(mSearchText);
            }
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Selects live cards (flag 0) that this user holds but does not own; for user id 42 both
        // arguments are "42". Rows come back ordered by card_id.
        String mSelectionClause = "holder = ? AND owner != ? AND flag = 0";
        // Cards held by the user that are owned by someone else
        int userId = YunPianApplication.getApplication().getUser_2().getUserId();
        String[] mSelectionArgs = new String[2];
        mSelectionArgs[0] = ""+userId;
        mSelectionArgs[1] = ""+userId;

        CursorLoader cursorLoader = new CursorLoader(this, CardProvider.CONTENT_URI,
                CardItem.PROJECTION,
                mSelectionClause, mSelectionArgs, "card_id asc");
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each load replaces the list and runs search() again, so a pending query or a changed
        // card table refreshes the shown results.
        mCardList.clear();
        mCardList = Card.extract_card(data);
        mIsDataLoadFinished = true;
        search();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Prefix-matches synced contacts by name or by first mobile number. The query runs through
     * AsyncQueryHandler, and the returned rows are read on a separate thread.
     */
    private void searchContacts(String character) {
        AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(getContentResolver()) {
            /**
             * on handler query complete
             *
             * @param cookie the cookie
             * @param cursor the cursor
             * @see android.content.AsyncQueryHandler#onQueryComplete(int, Object, Cursor)
             *
             */
            @Override
            protected void onQueryComplete(int token, Object cookie, final Cursor cursor) {
                super.onQueryComplete(token, cookie, cursor);
                // Reset before the result is posted, so an empty result reaches mHandler as an
                // empty list.
                mContactInfos = new ArrayList<ContactInfo>();
                if (cursor != null) {
                    if (cursor.getCount() == 0) {
                        Log.d(TAG, "onQueryComplete: size = 0");
                        cursor.close();
                        mHandler.sendEmptyMessage(MSG_SEARCH_CONTACTS_RSLT);
                    } else {

                        final List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
                        // Rows are read off the main thread; this thread owns the cursor and
                        // closes it when it is done.
                        Thread readContact = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (cursor.getCount() > 0) {
                                    while (cursor.moveToNext()) {
                                        String contact_id = cursor.getString(cursor.getColumnIndex("contact_id"));
                                        String name = cursor.getString(cursor.getColumnIndex("contact_name"));
                                        String mobile = cursor.getString(cursor.getColumnIndex("contact_mobile_one"));
                                        int state = cursor.getInt(cursor.getColumnIndex("sync_status"));
                                        String photo_uri = cursor.getString(cursor.getColumnIndex("photo_uri"));
                                        String company_name = cursor.getString(cursor.getColumnIndex("company_name"));
                                        String sort_key = cursor.getString(cursor.getColumnIndex("sort_key"));

                                        SparseArray<String> phones = new SparseArray<String>();
                                        phones.put(0, mobile);

                                        ContactInfo contactInfo = new ContactInfo();
                                        contactInfo.contactId = contact_id;
                                        contactInfo.name = name;
                                        contactInfo.phones = phones;
                                        contactInfo.state = state;
                                        contactInfo.photoUri = photo_uri;
                                        contactInfo.companyName = company_name;
                                        contactInfo.sortKey =sort_key;

                                        contactInfos.add(contactInfo);
                                    }
                                }
                                cursor.close();
                                // Posts the list to mHandler so that the views change on the main
                                // thread.
                                mHandler.obtainMessage(MSG_SEARCH_CONTACTS_RSLT, contactInfos).sendToTarget();
                            }
                        });
                        readContact.start();
                    }
                }
            }
        };
        // Stays visible until mHandler handles the result.
        load_contacts_bar.setVisibility(View.VISIBLE);
        String[] PROJECTION = {"contact_id", "contact_name",
                "contact_mobile_one", "user_account",
                "sync_status", "photo_uri", "company_name", "sort_key"};

        String mSelectionClause = "(contact_name LIKE ? OR contact_mobile_one LIKE ? ) AND flag != ?";

        String[] mSelectionArgs = new String[3];
        // The trailing % makes each LIKE a prefix match: "Li" becomes "Li%", which matches "Lin"
        // or "Lisa" but not "Ali".
        mSelectionArgs[0] = character + "%";
        mSelectionArgs[1] = character + "%";
        // Leaves out contact rows flagged as deleted.
        mSelectionArgs[2] = "" + SyncContacts.FLAG_DELETED;

        asyncQueryHandler
                .startQuery(0, null, SyncContactsProvider.CONTENT_URI, PROJECTION,
                        mSelectionClause, mSelectionArgs, null);
    }
}
