/*
 * Lists the remarks of one card, whose id arrives in the launching intent's extras. Adding from
 * the menu, or editing from a list row, starts RemarkEditActivity for a result. When that activity
 * returns RESULT_OK, the remark list is queried again and a new adapter replaces the old one.
 * Deleting a row goes straight to the CardRemark helper and then queries the list again the same
 * way. The helper is created once from the card's head and reused for every later query.
 */
package com.valnetec.yunpian.app.cardholder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.adapter.RemarkAdapter;
import com.valnetec.yunpian.app.database.CardHead;

import java.util.ArrayList;

public class RemarkActivity extends ActionBarActivity {

    private String TAG = RemarkActivity.class.getName();
    private ListView mRemarkList;
    private RelativeLayout mRemarkTitle;

    private String mCardId;
    private CardRemark mCardRemark;
    private ArrayList<CardRemark.RemarkInfo> mRemarkInfoArray;
    /**
     * Request code that ties onActivityResult to the editor started from here.
     */
    private static final int REMARK_EDIT = 100;
    /**
     * Extra keys shared with RemarkEditActivity, which reads the same names.
     */
    public static String REMARK_CARDID = "remark_cardid";
    public static String REMARK_ITEMID = "remark_itemid";
    public static String REMARK_CONTENT = "remark_content";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE,
                    ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        }
        // Handle the intent params
        getIntentData();
        // initView must run before queryDatabase, because queryDatabase sets an adapter on
        // mRemarkList.
        initView();
        queryDatabase();
    }

    // Various menu items
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_remark_show, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        // Home finishes the activity, and the call still reaches the superclass handler below.
        if (android.R.id.home == itemId) {
            finish();
        }
        if (R.id.menu_add == itemId) {
            startEidtActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends only the card id, so the editor sees no item id or content and adds a new remark.
     */
    private void startEidtActivity() {
        Intent intent = new Intent();
        intent.setClass(RemarkActivity.this, RemarkEditActivity.class);
        Bundle b = new Bundle();
        b.putString(REMARK_CARDID, mCardId);
        intent.putExtras(b);
        startActivityForResult(intent, REMARK_EDIT);
    }
    /**
     * Sending both the item id and its current text makes the editor modify that remark instead of
     * adding one.
     */
    private void startEidtActivity(String strItemId, String strContent) {
        Intent intent = new Intent();
        intent.setClass(RemarkActivity.this, RemarkEditActivity.class);
        Bundle b = new Bundle();
        b.putString(REMARK_CARDID, mCardId);
        b.putString(REMARK_ITEMID, strItemId);
        b.putString(REMARK_CONTENT, strContent);
        intent.putExtras(b);
        
        startActivityForResult(intent, REMARK_EDIT);
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Other request codes and cancelled results leave the list unchanged.
        if(REMARK_EDIT == requestCode ) {
            if(RESULT_OK == resultCode) {
                // Modify add Remark
                
            	queryDatabase();
            }
        }
    }
    
    private void initView() {

        mRemarkList = (ListView)findViewById(R.id.iv_remark_list);
        mRemarkTitle = (RelativeLayout)findViewById(R.id.remark_title);
    }

    private void getIntentData () {
        Bundle bl = getIntent().getExtras();
        mCardId =  bl.getString(REMARK_CARDID);
    }
    
    /**
     * Called on create, after a successful edit and after a delete. Each call builds a new adapter
     * over a freshly queried list.
     */
    private void queryDatabase() {

        if (null == mCardId) {
            Log.d(TAG, "queryDatabase cardid is null");
            return;
        }
        
        // The helper is built only on the first call and kept for later queries.
        if (null == mCardRemark) {
        	CardHead cardHead = Card.getCardInfo(mCardId).getHead();

            mCardRemark = new CardRemark(cardHead);
        }
    	mRemarkInfoArray = mCardRemark.queryRemarks();
        // A null result is only logged, and the adapter still receives it.
        if (null == mRemarkInfoArray) {
            Log.d(TAG,"initView mRemarkInfoArray is null");
        }

        RemarkAdapter adapter = new RemarkAdapter(this, mRemarkInfoArray,
                mEditRemarkFunc);
        mRemarkList.setAdapter(adapter);
    }
    
    /**
     * Callbacks that the adapter invokes from list rows. A delete takes effect at once, while an
     * edit opens the editor.
     */
    private RemarkAdapter.EditRemarkInter mEditRemarkFunc = new RemarkAdapter.EditRemarkInter() {

        @Override
        public void deleteRemark(String strId) {
            Log.d(TAG, "deleteRemark itemId:" + strId);
            mCardRemark.deleteCardRemark(mCardId,strId);
            queryDatabase();
        }

        @Override
        public void editRemark(String strId, String strRemark) {
            editOneRemark(strId, strRemark);
        }
    };
    
    private void editOneRemark (String strId, String strRemark) {
        Log.d(TAG, "editOneRemark: content " + strRemark);
        startEidtActivity(strId,strRemark);
    }
    
}
