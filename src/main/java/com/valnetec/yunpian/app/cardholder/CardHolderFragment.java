/*
 * Shows the current user's collected cards as a searchable list with a letter index. onCreateView
 * builds the views, starts a remote sync when online, shows a loading dialog and starts loader 0.
 * onCreateLoader queries the card provider for rows the user holds but does not own.
 * onLoadFinished turns them into sorted CardHolderItem entries and posts messages to the handler.
 * The handler hands the list to the adapter, reapplies the current search, dismisses the dialog,
 * and shows or hides the lead panel. search filters the stored list by mSearchStr, which the text
 * watcher keeps current.
 */
package com.valnetec.yunpian.app.cardholder;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetec.yunpian.app.activity.AddContactsActivity;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.cardholder.widget.CardHolderAdapter;
import com.valnetec.yunpian.app.view.SideBar;
import com.valnetec.yunpian.app.contentprovider.CardProvider;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.dialog.LoadingDialog;
import com.valnetec.yunpian.app.sync.RemoteSyncService;
import com.valnetec.yunpian.app.util.AlertDialogUtil;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ConfigUtil;
import com.valnetec.yunpian.app.util.OperStatis;
import com.valnetec.yunpian.app.xmpp.service.ServiceManage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardHolderFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = CardHolderFragment.class.getSimpleName();
	private static final String SREACH_STR = "search_str" ;
	/**
	 * Holds the full, sorted result of the last load. search builds filtered copies and never
	 * changes this list.
	 */
	private List<CardHolderItem> mCardHolderItems = new ArrayList<CardHolderItem>();
	private ListView mListView;
	private SideBar msideBar;
	private TextView mdialog;
	private Loader<Cursor> loader ;
	private CardHolderAdapter mAdapter;
	private View rootView;
	private EditText etInputSearch;
	private ImageView ivSearch;
	private Button btnAddFriendFromContact;
	private LinearLayout llLeadUser;
	/**
	 * Holds the trimmed search text. An empty value means every item is shown.
	 */
	private String mSearchStr="" ;
	/**
	 * Message codes for the handler: UPDAT_UI refreshes the adapter, and HAVA_DATA and NO_DATA
	 * hide or show llLeadUser.
	 */
	private static final int UPDAT_UI = 15 ;
	private static final int HAVA_DATA = 10 ;
	private static final int NO_DATA = 11 ;
	
	private LoadingDialog loadingDialog;
	private Activity parentActivity ;
	
	/**
	 * Bound to the looper of the thread that creates the fragment. It handles messages in the
	 * order onLoadFinished sends them.
	 */
	private Handler handler = new Handler(){  
		public void handleMessage(Message msg) {   
        	if( msg.what == UPDAT_UI){
        		 if( mCardHolderItems != null ){
        			 if( mSearchStr != null ){
        				 // The loading dialog shown in onCreateView closes here, on a load result.
        				 loadingDialog.dismiss();
             			 mAdapter.setCardHolderItems(mCardHolderItems, mSearchStr );
             			 // The full list is set first, then search narrows the adapter to whatever
             			 // query is already typed.
             			 search();
                         mListView.setAdapter(mAdapter);
        			 }
            		
            	 }
			}
        	
        	if(msg.what==HAVA_DATA){
        		llLeadUser.setVisibility(View.GONE);
        	}
        	if( msg.what==NO_DATA){
        		llLeadUser.setVisibility(View.VISIBLE);
        	}
        }  
	}; 
	
	/**
	 * Factory that stores a TAB argument in the new fragment's arguments bundle.
	 */
	public static CardHolderFragment getInstance(){
        CardHolderFragment fg = new CardHolderFragment() ;
        Bundle args = new Bundle() ;
        args.putString("TAB", "tab_card_exchage");
        fg.setArguments(args);
        return fg ;
    }
	
	public CardHolderFragment() {
		
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// A sync is only started when online. The list is filled from the local provider either
		// way.
		if( CommonUtil.isOnline()){
			RemoteSyncService.startActionSync(this.getActivity());	
		}
		
		rootView = inflater.inflate(R.layout.fragment_card_holder, container,
				false);
		parentActivity = getActivity();
		mAdapter = new CardHolderAdapter(getActivity(), R.layout.listview_item_card_holder);
		btnAddFriendFromContact = (Button)  rootView.findViewById(R.id.btnAddFriendFromContact);
		mListView = (ListView)  rootView.findViewById(R.id.cardlistview);
		ivSearch = (ImageView) rootView.findViewById(R.id.ivSearch);
		// The adapter is attached empty and is filled once the loader reports.
		mListView.setAdapter(mAdapter);
		
		
		loadingDialog = new LoadingDialog(getActivity());
		loadingDialog.show();
		// Tapping outside closes the dialog early. Otherwise it stays open until UPDAT_UI or
		// onLoaderReset.
		loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setTipInfo("商友导入中");
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// arg2 is an adapter position. After a search it indexes the filtered list, not
				// mCardHolderItems.
				CardHolderItem card_item = mAdapter.getItem(arg2);
				
				// Records the card open in the local statistics and in the analytics event, before
				// the detail screen opens.
				OperStatis operStatis = new OperStatis(OperStatis.CARDBOX, card_item.card_id);
				operStatis.addOperStatis();
				CommonUtil.tcOnEvent(CardHolderFragment.this.getActivity(),OperStatis.CARDBOX, card_item.card_id);
				Intent intent = new Intent() ;
				Log.d(TAG, "onItemClick:" + card_item.card_id);
				// CardDetailActivity receives only the card_id extra.
				intent.putExtra("card_id", card_item.card_id);
				intent.setClass(CardHolderFragment.this.getActivity(), CardDetailActivity.class);
				CardHolderFragment.this.startActivity(intent);
			}
			
		});
       
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
        	
 			@Override
 			public boolean onItemLongClick(AdapterView<?> adapterView, View view,
 					int i, long l) {
 				// Copied to a final local so the dialog callback can read it later.
 				final int position = i;
 				CharSequence tit = "你确认要删除该联系人吗？";
 				AlertDialogUtil.showConfirmDialog(getActivity(),tit ,new AlertDialogUtil.onBtnClickListener() {
 					@Override
 					public void onPositiveBtnClick() {
 						// The item is looked up again on confirm, using the position from the long
 						// press.
 						String card_id = mAdapter.getItem(position).card_id;
 						// The owner is read before Card.delete runs, so the matching roster entry
 						// can still be found and removed afterwards.
 						int _user_id = Card.getCardInfo(card_id).getOwner();
 						Card.delete(card_id);
 						ServiceManage.getInstance().rmRoster(ConfigUtil.getXmppJid(_user_id));
 					}

 					@Override
 					public void onNegativeBtnClick() {
 						
 					}
 				});
 				// Returning true consumes the long press, so no item click follows it.
 				return true;
 			}
 		});
        
        msideBar = (SideBar) rootView.findViewById(R.id.sidebar);
        mdialog = (TextView) rootView.findViewById(R.id.dialog);
        // The side bar width is 25 dp converted to pixels. For example, at density 2.0 it is 50
        // px.
        float mDensity = getActivity().getResources().getDisplayMetrics().density;
        float mScaledDensity =  getActivity().getResources().getDisplayMetrics().scaledDensity;
        msideBar.getLayoutParams().width = ( (int)(25*mDensity));
        

        
        msideBar.setTextView(mdialog,mDensity,mScaledDensity);
        
		etInputSearch = (EditText) rootView.findViewById(R.id.etInputSearch);
		llLeadUser = (LinearLayout) rootView.findViewById(R.id.llLeadUser);
		etInputSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Re-reads and trims the field on each edit. Text made only of spaces becomes
				// empty, which restores the full list.
				mSearchStr = etInputSearch.getText().toString().trim() ;
				CardHolderFragment.this.search() ;
			}
		});
		ivSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search icon reruns the filter with the stored text and does not re-read the
				// field.
				CardHolderFragment.this.search() ;
			}
		});
		
		btnAddFriendFromContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CardHolderFragment.this.getActivity(), AddContactsActivity.class);
				CardHolderFragment.this.startActivity(intent);
			}

		});

        
        
        msideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				// Uses the first character of the touched letter. When the adapter returns -1, the
				// selection is left unchanged.
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mListView.setSelection(position);
				}
			}
		});
        
        
		// Loader id 0 with no arguments. This fragment is the callback, so results arrive in
		// onLoadFinished.
		loader = getLoaderManager().initLoader(0, null, CardHolderFragment.this); 

		//执行统计
		OperStatis operStatis = new OperStatis(OperStatis.CARDHOLDER_FRAGMENT);
		operStatis.addOperStatis();
		CommonUtil.tcOnEvent(getActivity(), OperStatis.CARDHOLDER_FRAGMENT);
		return rootView;
	}


	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		// Matches rows held by the user, owned by someone else, with flag 0, and of four row
		// types.
		String selection_clause = "holder = ? AND owner != ? AND flag = 0 AND type IN (?,?,?,?)" ;
		int user_id = YunPianApplication.getApplication().getUser_2().getUserId() ;
		// types: head image, name, organization, phone
		String[] mSelectionArgs = {""+user_id ,""+user_id ,"1","10","11","30" } ;
		CursorLoader cl = new CursorLoader(parentActivity, CardProvider.CONTENT_URI, CardItem.PROJECTION, 
				selection_clause, mSelectionArgs, "card_id asc");
		return cl ;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		Log.i("onLoadFinished", "into") ;
		// The list is rebuilt from scratch on every load, so repeated loads do not duplicate
		// entries.
		mCardHolderItems.clear();
		ArrayList<Card> cards = Card.extract_card(data) ;
		for(Card card : cards ){
			CardHolderItem carditem = new CardHolderItem() ;
			carditem.card_id = card.getCardId() ;
			carditem.headImgUrl = card.getHeadImgUrl() ;
			Log.i(TAG,"card headImgUrl= "+ carditem.headImgUrl);
			carditem.industry = card.getIndustry() ;
			carditem.name = card.getName() ;
			carditem.sort_key = card.getSortKey() ;
			carditem.companyName = card.getCompany();
			carditem.position = card.getPosition() ;

			String usser_phone="";
			// Keeps the first phone that is neither null nor empty. A card with none gets an empty
			// string, which search treats as having no phone.
			for(String phone : card.getPhones()){
				if(null != phone && !"".equals(phone))
				{
					usser_phone=phone;
					break;
				}
			}
			
			carditem.userPhone = usser_phone ;
			String mobile = usser_phone ;
			String name = card.getName() ;
			Log.i("mobile,name:",mobile+","+name);
			mCardHolderItems.add(carditem) ;
		}
		
		
		// Sorted by sort_key through CardHolderItem.compareTo before the handler sees the list.
		Collections.sort(mCardHolderItems) ;
		
		// UPDAT_UI is sent before HAVA_DATA or NO_DATA. The handler processes them in that order.
		handler.sendEmptyMessage(UPDAT_UI);

		
		if(mCardHolderItems.size()>0){
			handler.sendEmptyMessage(HAVA_DATA);
		}else{
			Log.i(TAG, "VISIBLE");
			handler.sendEmptyMessage(NO_DATA);
		}
		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		List<CardHolderItem> items = new ArrayList<CardHolderItem>() ;
		// Empties both the stored list and the adapter, and dismisses the dialog, when the
		// loader's data is released.
		mCardHolderItems.clear();
		mAdapter.setCardHolderItems(mCardHolderItems, "");
		loadingDialog.dismiss();
	}
		
	/**
	 * Does nothing while the stored list is empty, leaving the adapter as it was. A non-empty
	 * query keeps each item whose name contains the text or, failing that, whose phone does. For
	 * example, "13" keeps the name "Li13" or the phone "0135". An empty query shows the full list.
	 */
	private void search( ){
		if( mCardHolderItems != null && !mCardHolderItems.isEmpty() ){
			
			if( mSearchStr != null && !"".equals(mSearchStr)){
				List<CardHolderItem> search_card_holder_items = new ArrayList<CardHolderItem>();
				for ( CardHolderItem cardHolderItem : mCardHolderItems){
					String name = cardHolderItem.name ;
					// the search text is matched literally
					Pattern pattern = Pattern.compile(Pattern.quote(mSearchStr)) ;
					Matcher matcher  = pattern.matcher(name);
					// find looks anywhere in the string and is case-sensitive, so "li" does not
					// match "Li".
					if( matcher.find()){
						search_card_holder_items.add(cardHolderItem);
					}else {
						String phone = cardHolderItem.userPhone ;
						if( phone != null && !"".equals(phone)){
							matcher = pattern.matcher(phone);
							if(  matcher.find()){
								search_card_holder_items.add(cardHolderItem) ;
							}
						}
					}
				}
				Collections.sort(search_card_holder_items) ;
				// The adapter receives the query text along with the filtered list.
				mAdapter.setCardHolderItems(search_card_holder_items, mSearchStr);
			}else {
				mAdapter.setCardHolderItems(mCardHolderItems, mSearchStr);
			}
		}
	}

}
