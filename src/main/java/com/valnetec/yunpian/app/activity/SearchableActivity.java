/*
 * Lets the user search the cards they hold as they type. Each non-empty change to the search box
 * stores the text and starts or restarts a single cursor loader, which reads from the card
 * provider every card held by the current user but owned by someone else. When the load finishes,
 * the cards are filtered in memory by the stored text, sorted and handed to the adapter. Either
 * the prompt or the list is then shown, depending on whether anything matched. Tapping a result
 * opens the card detail screen for that card's id.
 */
package com.valnetec.yunpian.app.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.adapter.SearchContactAdapter;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.contentprovider.CardProvider;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.entity.SearchedItemEntity;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchableActivity extends BaseActivity implements SearchView.OnQueryTextListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = SearchableActivity.class.getSimpleName();

    private static final String ARG_QUERY = "query";

    private static final int MSG_SEARCH_CONTACTS_RSLT = 200;

    private boolean mIsDataLoadFinished = false;

    /**
     * Last non-empty query text, stored before each load starts; the filter and the adapter read
     * it when results arrive.
     */
    private String mSearchText;

    /**
     * Every card from the latest load result, replaced as a whole in onLoadFinished.
     */
    private ArrayList<Card> mCardList = new ArrayList<>();

    /**
     * Matches built by setData; cleared at the start of each load result so matches never pile up
     * across queries.
     */
    List<SearchedItemEntity> mFilterCardHolderItems = new ArrayList<>();

    private SearchContactAdapter mAdapter;

    ListView mListView;

    TextView mSearchPrompt;

    private ImageView mNoneHead;

    private ProgressBar mLoadProgress;
    /**
     * Stays null until the first search, which is how search() tells whether to init or restart
     * loader 0.
     */
    private Loader<Cursor> mLoader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchable);
        ToolBarUtil.setToolBar(this);

        mListView = (ListView) findViewById(R.id.search_result_list);
        mAdapter = new SearchContactAdapter(this);
        mListView.setAdapter(mAdapter);

        mSearchPrompt = (TextView) findViewById(R.id.search_prompt);

        mLoadProgress = (ProgressBar) findViewById(R.id.load_contacts_bar);
        mNoneHead = (ImageView) findViewById(R.id.iv_none_head);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The entity of the tapped row supplies the card_id extra that the detail screen
                // receives.
                SearchedItemEntity cardHolderItem = mAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("card_id", cardHolderItem.card_id);
                intent.setClass(SearchableActivity.this, CardDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    @TargetApi(13)
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.searchable, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // The action view comes from the menu resource as a support SearchView; the cast fails if
        // the menu declares another class.
        SearchView searchView = (SearchView)MenuItemCompat.getActionView(searchItem);
        int color = getResources().getColor(R.color.transparent);
        searchView.setBackgroundColor(color);

        // Together with setIconified(false) below, this keeps the field expanded so typing can
        // start at once without tapping the icon.
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(false);

        // Set a hint for SearchView
        searchView.setQueryHint("搜索");
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();

        setSearchIcons(searchView);
        searchView.setOnQueryTextListener(this);

        // The width is the full display width in pixels, so the search view is as wide as the
        // screen.
        Point p = new Point();
        getWindowManager().getDefaultDisplay().getSize(p);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(p.x, FrameLayout.LayoutParams.MATCH_PARENT);
        searchView.setLayoutParams(params);
        return true;
    }

    /**
     * Looks up the SearchView's inner text field and magnifier icon by their support-library ids,
     * turns the text and hint white and swaps the icon; both casts assume these ids exist in the
     * inflated view.
     */
    private void setSearchIcons(SearchView searchView) {

        SearchView.SearchAutoComplete autoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        autoComplete.setHintTextColor(getResources().getColor(R.color.white));
        autoComplete.setTextColor(Color.WHITE);

        ImageView imageView = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        imageView.setImageResource(R.drawable.ic_search_search);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // super still runs after finish(), so the home item also goes through the base handling.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Keeps rows held by the current user, not owned by them, with flag 0; for user id 42 the
        // args become {"42", "42"}, sorted by card_id ascending.
        final String mSelectionClause = "holder = ? AND owner != ? AND flag = 0";
        int userId = YunPianApplication.getApplication().getUser_2().getUserId();
        final String[] mSelectionArgs = {userId + "", userId + ""};
        return new CursorLoader(this, CardProvider.CONTENT_URI, CardItem.PROJECTION, mSelectionClause, mSelectionArgs, "card_id asc");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mCardList.clear();
        mFilterCardHolderItems.clear();

        // The old list is emptied, then replaced by a new list built from the cursor; setData
        // rebuilds the matches from it.
        mCardList = Card.extract_card(data);
        mIsDataLoadFinished = true;
        setData();

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Leaves both lists empty, so nothing is shown from the reset loader's data until the next
        // load result arrives.
        mCardList.clear();
        mFilterCardHolderItems.clear();
    }

    /**
     * Each keystroke reloads all held cards rather than querying by text, since the filtering
     * happens in setData. The first call creates loader 0, and later calls restart it so
     * onLoadFinished runs again.
     */
    private void search() {
        if (mLoader == null) {
            mLoader = getSupportLoaderManager().initLoader(0, null, this);
        } else {
            getSupportLoaderManager().restartLoader(0, null, this);
        }
    }

    /**
     * Filters the loaded cards by the search text and shows the matches.
     */
    private void setData() {
        // A null or empty card list skips the loop and leaves no matches, so the no-result message
        // is shown.
        if (mCardList != null && (!mCardList.isEmpty())) {

            for (Card card : mCardList) {

                if (containSearchStr(card)) {
                    SearchedItemEntity cardHolderItem = new SearchedItemEntity();
                    cardHolderItem.card_id = card.getCardId();
                    cardHolderItem.headImgUrl = card.getHeadImgUrl();

                    Log.i(TAG, "card headImgUrl= " + cardHolderItem.headImgUrl);

                    cardHolderItem.name = card.getName();
                    cardHolderItem.sort_key = card.getSortKey();
                    cardHolderItem.companyName = card.getCompany();
                    cardHolderItem.position = card.getPosition();
                    // Only the first phone is kept; a card with no phones leaves userPhone unset.
                    if (card.getPhones() != null && !card.getPhones().isEmpty()) {
                        cardHolderItem.userPhone = card.getPhones().get(0);
                    }

                    mFilterCardHolderItems.add(cardHolderItem);
                }
            }

        }

        // Needs SearchedItemEntity to be Comparable; the list ends in its natural order.
        Collections.sort(mFilterCardHolderItems);

        mAdapter.setCardHolderItems(mFilterCardHolderItems, mSearchText);

        if (mFilterCardHolderItems.size() != 0) {
            mSearchPrompt.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            mSearchPrompt.setVisibility(View.VISIBLE);
            mSearchPrompt.setText(getString(R.string.search_none));
            mListView.setVisibility(View.GONE);
        }

    }

    /**
     * A card matches if its name, company or mobile contains the search text as a case-sensitive
     * substring; empty or null fields are skipped before contains is called. For text "138", a
     * mobile of "13800000000" matches even when the name and company do not.
     */
    private boolean containSearchStr(Card card) {
        String beComparedName = card.getName();
        String beComparedCom = card.getCompany();
        String beComparedMobile = card.getMobile();

        return (!TextUtils.isEmpty(beComparedName) && beComparedName.contains(mSearchText))
                || (!TextUtils.isEmpty(beComparedCom) && beComparedCom.contains(mSearchText))
                || (!TextUtils.isEmpty(beComparedMobile) && beComparedMobile.contains(mSearchText));

    }

    // SearchView的监听事件必需实现这个接口onQueryTextListener
    @Override
    public boolean onQueryTextChange(final String newText) {
        Log.d(TAG, "query:" + newText);

        // Empty text shows the prompt and hides the list without touching the loader, so
        // mSearchText keeps the previous query.
        if (TextUtils.isEmpty(newText)) {
            mSearchPrompt.setVisibility(View.VISIBLE);
            mSearchPrompt.setText(getString(R.string.search_prompt));
            mListView.setVisibility(View.GONE);
        } else {
            mSearchPrompt.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mSearchText = newText;
            search();
        }

        // Returning true marks the change as handled by this listener.
        return true;
    }

    // SearchView的监听事件必需实现这个接口onQueryTextListener
    @Override
    public boolean onQueryTextSubmit(String query) {

        // Returning true consumes the submit so SearchView skips its default action; results
        // already follow each text change.
        return true;
    }
}
