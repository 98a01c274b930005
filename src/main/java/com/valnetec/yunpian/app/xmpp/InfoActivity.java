/*
 * Screen that lists the information items held in the InfoCache singleton, grouped into rows by
 * InfoAdapter. onCreate sets the layout and action bar, then initView finds the ListView before
 * initData sets its adapter, and initData needs that order. Both the up button and the menu_more
 * item finish with result code INFO_RSLT; menu_more opens InformationActivity first.
 */
package com.valnetec.yunpian.app.xmpp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.database.ChatShow;
import com.valnetec.yunpian.app.information.InfoCache;
import com.valnetec.yunpian.app.information.InformationActivity;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.ArrayList;

public class InfoActivity extends ActionBarActivity {

	private String         TAG = InfoActivity.class.getName();
	private ListView       mInfoListview = null;
	private InfoAdapter    mInfoAdapter = null;
	/**
	 * Result code returned to the caller on each exit through the action bar; it is public and not
	 * final.
	 */
	public static int      INFO_RSLT = 101;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		
        ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null ) {
            // The mask also covers DISPLAY_SHOW_HOME, which the options leave out, so the home
            // icon is cleared while the up arrow and the title are shown.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE , 
                ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        }
        
        initView();
        initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();        
		if(android.R.id.home == id){
			setResult(INFO_RSLT);
			finish();
		}else if(R.id.menu_more == id){
			Intent infoIntent = new Intent(this, InformationActivity.class);
			startActivity(infoIntent);
			setResult(INFO_RSLT);
			// Finishing right after startActivity removes this screen from the back stack, so
			// pressing back in InformationActivity does not return here.
			finish();
		}
		// Super still runs for both handled ids, and its result is what gets returned.
		return super.onOptionsItemSelected(item);
	}
	
	private void initView(){
		mInfoListview = (ListView) findViewById(R.id.info_listView);
	}
	
	private void initData(){
		ArrayList<ChatShow> chatShows = InfoCache.getInstance().getHotCategoryShow();
		// A null list only raises a toast; the adapter is still set and reports zero rows for
		// null.
		if(chatShows == null){
			Log.d(TAG, "initData chatShows 0");
			CommonUtil.showToast("咨询信息为空", Toast.LENGTH_LONG);
		}
		
		mInfoAdapter = new InfoAdapter(InfoActivity.this, chatShows);
        mInfoListview.setAdapter( mInfoAdapter );
        // Selects position size / MAX_CNT, at the end of the list (the row count rounds up).
        if(chatShows != null)
        	mInfoListview.setSelection(chatShows.size()/InfoCache.MAX_CNT);
	}
}
