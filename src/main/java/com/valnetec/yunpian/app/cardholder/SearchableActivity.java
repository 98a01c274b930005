/*
 * Searches the cards the user holds from a SearchView in the action bar, and falls back to synced
 * phone contacts when no card matches. The card loader fills mCardList and sets
 * mIsDataLoadFinished. Each non-empty text change stores mSearchText and runs search(), which
 * filters the cards in memory and binds a new SearchContactAdapter. If nothing matches,
 * searchContacts queries through AsyncQueryHandler, a worker thread builds ContactInfo rows, and
 * mHandler shows them with InviteContactAdapter or shows a not-found prompt. mSearchPrompt and the
 * list switch visibility between the hint, the not-found text and the results.
 */
package com.valnetec.yunpian.app.cardholder;

import android.annotation.TargetApi;
import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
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
import java.util.List;

public class SearchableActivity extends ActionBarActivity implements SearchView.OnQueryTextListener,
        LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = SearchableActivity.class.getSimpleName();
    private static final String ARG_QUERY = "query";
    ListView mListView;
    TextView mSearchPrompt;
    private ProgressBar mLoadProgress;
    private static final int MSG_SEARCH_CONTACTS_RSLT = 200;

    private SearchContactAdapter mAdapter;
    private String mSearchText;
    /**
     * Set once the card loader delivers; search() is a no-op until then, and onLoadFinished
     * applies any text typed before that.
     */
    private boolean mIsDataLoadFinished = false;

    private List<ContactInfo> mContactInfos = new ArrayList<ContactInfo>();
    private ArrayList<Card> mCardList =  new ArrayList<Card>();

    /**
     * Created on the main thread, so the contacts worker posts its results here before views
     * change. An empty-cursor message has no obj, which leaves the empty list set in
     * onQueryComplete and leads to the not-found prompt.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEARCH_CONTACTS_RSLT:
                    if (msg.obj != null) {
                        mContactInfos = (List<ContactInfo>) msg.obj;
                    }
                    if (mContactInfos.size() > 0) {
                        InviteContactAdapter adapter = new InviteContactAdapter(SearchableActivity.this);
                        adapter.setContactInfos(mContactInfos);
                        mListView.setAdapter(adapter);
                        mListView.setVisibility(View.VISIBLE);
                        mSearchPrompt.setVisibility(View.GONE);
                    } else {
                        mSearchPrompt.setVisibility(View.VISIBLE);
                        mSearchPrompt.setText(getString(R.string.search_none));
                        mListView.setVisibility(View.GONE);
                    }
                    mLoadProgress.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchable);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // A transparent icon hides the logo but keeps the up arrow, which
            // onOptionsItemSelected handles.
            actionBar.setIcon(android.R.color.transparent);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mListView = (ListView) findViewById(R.id.search_result_list);
        mSearchPrompt = (TextView) findViewById(R.id.search_prompt);
        mLoadProgress = (ProgressBar) findViewById(R.id.load_contacts_bar);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mAdapter stays null until the first card match, and the list may be showing
                // contacts instead; in both cases the tap is ignored.
                if (mAdapter == null || mListView.getAdapter() != mAdapter) {
                    return;
                }
                CardHolderItem cardHolderItem = mAdapter.getItem(position);
                Intent intent = new Intent();
                Log.d(TAG, "onItemClick:" + cardHolderItem.card_id);
                intent.putExtra("card_id", cardHolderItem.card_id);
                intent.setClass(SearchableActivity.this, CardDetailActivity.class);
                startActivity(intent);
            }
        });
        // Loader id 0 leads to onCreateLoader; its delivery calls onLoadFinished, which runs
        // search().
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.searchable, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Opens the search field already expanded and focused, so the user can type at once.
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint("搜索");
        //点击搜索后展示文本框
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();
        //设置搜索框内样式
        setSearchIcons(searchView);
        // Each text change reaches onQueryTextChange, which drives the search.
        searchView.setOnQueryTextListener(this);

        // Sets the search view to the full display width in pixels.
        Point p = new Point();
        getWindowManager().getDefaultDisplay().getSize(p);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(p.x,ViewGroup.LayoutParams.MATCH_PARENT);
        searchView.setLayoutParams(params);
        return true;
    }

    /**
     *设置搜索框内样式
     */
    private void setSearchIcons(SearchView searchView){
        // These ids are the support SearchView's own child views: the text field gets a gray hint
        // and white text, and the magnifier icon is replaced.
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete)searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(getResources().getColor(R.color.gray));
        searchAutoComplete.setTextColor(Color.WHITE);

        ImageView v = (ImageView)searchView.findViewById(R.id.search_mag_icon);
        v.setImageResource(R.drawable.actionbar_search_icon);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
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
        // Each load replaces the list and runs search() again, so text typed before the cards
        // arrived is applied now.
        mCardList.clear();
        mCardList = Card.extract_card(data);
        mIsDataLoadFinished = true;
        search();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void search(){
        // Both guards must hold: the cards are loaded and some text is present.
        if (mIsDataLoadFinished && mSearchText != null) {
            List<CardHolderItem> filterCardHolderItems = new ArrayList<CardHolderItem>();
            // With no cards the not-found prompt is shown, but the empty match list below still
            // starts a contacts query, whose result may replace the prompt.
            if(mCardList.size()==0){
                mSearchPrompt.setVisibility(View.VISIBLE);
                mSearchPrompt.setText(getString(R.string.search_none));
                mListView.setVisibility(View.GONE);
            } else {
                for (Card card : mCardList) {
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
                // A new adapter is made for each search. It becomes mAdapter, which the click
                // listener compares with the list's adapter.
                mAdapter = new SearchContactAdapter(this);
                mAdapter.setCardHolderItems(filterCardHolderItems, mSearchText);
                mListView.setAdapter(mAdapter);
                mSearchPrompt.setVisibility(View.GONE);
            } else {
                // The list stays visible from onQueryTextChange until mHandler shows the contacts
                // or the not-found prompt.
                searchContacts(mSearchText);
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true marks the submit as handled, so SearchView takes no default action;
        // results already follow each text change.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Log.d(TAG, "query:" + newText);
        // An empty box shows the hint prompt and hides the list without calling search();
        // mSearchText keeps its previous value.
        if (TextUtils.isEmpty(newText)) {
            mSearchPrompt.setVisibility(View.VISIBLE);
            mSearchPrompt.setText(getString(R.string.search_prompt));
            mListView.setVisibility(View.GONE);
        } else {
            mSearchPrompt.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            // The text is used as typed, without trimming.
            mSearchText = newText;
            search();
        }
        return true;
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

                        // Rows are read off the main thread; this thread owns the cursor and
                        // closes it when it is done.
                        Thread readContact = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                List<ContactInfo> infos = new ArrayList<ContactInfo>();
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

                                        infos.add(contactInfo);
                                    }
                                }
                                cursor.close();
                                // Posts the list to mHandler so that the views change on the main
                                // thread.
                                mHandler.obtainMessage(MSG_SEARCH_CONTACTS_RSLT, infos).sendToTarget();
                            }
                        });
                        readContact.start();
                    }
                }
            }
        };
        // Stays visible until mHandler handles the result.
        mLoadProgress.setVisibility(View.VISIBLE);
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
