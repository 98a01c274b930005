/*
 * Reads the device contacts and stores each contact's mobile numbers, tagged with a sync state,
 * through SyncContacts. Starting the service runs onCreate, which queries all contacts through an
 * AsyncQueryHandler. When the query completes, a background thread walks each contact, reads its
 * phone rows, and keeps only numbers that CommonUtil accepts as mobile. Each kept number is
 * checked against the local card box and a remote account lookup, and may be enriched with an
 * avatar and company name from remote cards before it is saved. The static flags mSyncRunning and
 * isNeesSyncContacts are set when the query starts and cleared by the worker thread after its
 * loop, which then stops the service.
 */
package com.valnetec.yunpian.app.version_manage;

import android.app.Service;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;

import com.valnetec.yunpian.app.cardholder.Card;
import com.valnetec.yunpian.app.database.SyncContacts;
import com.valnetec.yunpian.app.network.BaseApiService;
import com.valnetec.yunpian.app.network.CardBundleObject;
import com.valnetec.yunpian.app.network.RemoteApiService;
import com.valnetec.yunpian.app.pinyin.ChineseToPinyinHelper;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class SyncContactsService extends Service {
	private final static String TAG = SyncContactsService.class.getSimpleName();
	/**
	 * Volatile because other threads read it through isSyncRunning while the worker thread writes
	 * it.
	 */
	private static volatile boolean mSyncRunning = false;
	public static boolean isNeesSyncContacts = true;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
		// The sync starts only here, so it runs once per service instance; later startService
		// calls reach onStartCommand, which does not start another one.
		startSyncContact();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If the system kills and later recreates the service, onCreate runs again and starts a
		// new sync.
		return START_STICKY;
	}

	private void startSyncContact() {
		final Uri PhoneCONTENT_URI = Phone.CONTENT_URI; 
		Log.d(TAG, "startSyncContact");
		AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(this.getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie, final Cursor cursor) {
				super.onQueryComplete(token, cookie, cursor);

				if (cursor == null) {
					SyncContactsService.this.stopSelf();

					return;
				}
				if (cursor.getCount() == 0) {
					Log.d(TAG, "onQueryComplete: size = 0");
					cursor.close();
					SyncContactsService.this.stopSelf();

					return;
				}

				Thread write2db = new Thread(new Runnable() {
					@Override
					public void run() {
						// Resets the cursor to before its first row, so the loop covers every row
						// whatever position the cursor was left at.
						cursor.moveToPosition(-1);
						while (cursor.moveToNext()) {
							//get contact name, mobile
							String contact_id =  cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
					      	// Contacts already stored are skipped, so a repeated sync only adds
					      	// contacts that are new since the last run.
					      	if (SyncContacts.isContactIdExist(contact_id)){
					      		continue;
					      	}
					      	
							String name = cursor.getString(cursor
									.getColumnIndex(PhoneLookup.DISPLAY_NAME));
							Log.d(TAG, "name:" + name);

							// The flag column is read as a string and parsed. Contacts without a
							// phone number are skipped before the second query is made.
							int hasPhoneNumber = Integer.parseInt(cursor
									.getString(cursor
											.getColumnIndex(Contacts.HAS_PHONE_NUMBER)));
							if (hasPhoneNumber <= 0){
								continue;
							}
							// A blocking query that returns one row per phone number of this
							// contact.
							Cursor nameCursor = getContentResolver().query(
									PhoneCONTENT_URI, null,
									Phone.CONTACT_ID + " = ?",
									new String[] { contact_id }, null);
							if (nameCursor == null
									|| nameCursor.getCount() <= 0) {
								if (nameCursor != null) {
									nameCursor.close();
								}
								continue;
							}

							while (nameCursor.moveToNext()) {
								String phoneNumber = nameCursor
										.getString(nameCursor
												.getColumnIndex(Phone.NUMBER));
								// Spaces and dashes are removed so that a number written in groups
								// becomes plain digits before the mobile check and before it is
								// stored.
								phoneNumber = phoneNumber.replace(" ", "");
								phoneNumber = phoneNumber.replace("-", "");
								Log.d(TAG, "original phoneNumber:" + phoneNumber);
								if (CommonUtil.isMobile(phoneNumber)) {

									boolean isInvited = isMobileInCardBox(phoneNumber);
									boolean isAccountExist = isAccountExist(phoneNumber);
									// Being in the card box takes priority. Account plus card box
									// gives INVITED, account alone gives NOT_INVITED, neither
									// gives NOT_REGISTED, and card box without an account still
									// gives INVITED.
									int state = SyncContacts.NOT_REGISTED;
									if (isAccountExist)
										state = SyncContacts.NOT_INVITED;
									if (isInvited){
										state = SyncContacts.INVITED;
									}
									String sortKey = ChineseToPinyinHelper.getPinyin(name);
									String avatorUrl = "";
									String companyName = null;
									// The extra remote card lookup is made only for numbers that
									// already have an account.
									if (isAccountExist){
										List<CardBundleObject> cardBundleObjectList = getCardInfosByMobile(phoneNumber);
										avatorUrl = getCardImgByCardList(cardBundleObjectList);
										companyName = getComNameByCardList(cardBundleObjectList);
									}
									Log.i("name:avatorUrl",name+","+avatorUrl);	
									ContentValues values = new ContentValues();
									values.put("contact_name", name);
									values.put("contact_id", contact_id);
									values.put("contact_mobile_one",
											phoneNumber);
									values.put("sort_key",
											sortKey);
									values.put("sync_status", state);
									
									// Empty or missing values are left out of the ContentValues,
									// so those columns are not written.
									if(avatorUrl != null && !"".equals(avatorUrl)){
										values.put("photo_uri", avatorUrl);
									}
									if(companyName != null && !"".equals(companyName)){
										values.put("company_name", companyName);
									}
									// Called once for each mobile number, so a contact with two
									// mobiles is saved twice under the same contact_id.
									SyncContacts.addContact(phoneNumber, values);
									Log.d(TAG, "save phoneNumber:" + phoneNumber);
								}

							}
							nameCursor.close();
						}
						// The flags are cleared and the cursor is closed only after every row has
						// been processed, and then the service stops itself.
						mSyncRunning = false;
						isNeesSyncContacts = false;
						cursor.close();
						SyncContactsService.this.stopSelf();
					}
				});
				write2db.start();
			}
		};
		mSyncRunning = true;
		isNeesSyncContacts = true;
		// DISPLAY_NAME_PRIMARY is used on Honeycomb and later, and DISPLAY_NAME on earlier
		// versions.
		String[] PROJECTION =
			      new String[] {
			          Contacts._ID,
			          Contacts.LOOKUP_KEY,
			          Contacts.HAS_PHONE_NUMBER,
			((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ?
			 Contacts.DISPLAY_NAME_PRIMARY : Contacts.DISPLAY_NAME)
			};
		// No selection is given, so every contact is returned. The token and cookie are not read
		// in onQueryComplete.
		asyncQueryHandler.startQuery(0, null, Contacts.CONTENT_URI, PROJECTION, null, null, null);
	}
	
	
	/**
	 * Returns true at the first card whose phone list contains the exact normalized string. A null
	 * card box gives false.
	 */
	private boolean isMobileInCardBox(String mobile) {
		boolean isInCardBox = false;
	    ArrayList<Card> cardBox = Card.get_card_box();
	    if (cardBox != null) {
	        for (Card card : cardBox) {
	            if ((card.getPhones().contains(mobile))) {
	            	isInCardBox = true;
	                break;
	            }
	        }
	    }

	    return isInCardBox;
	}
	
	/**
	 * A blocking remote call. It returns true only when baseResultProc accepts the response and
	 * result_code is 0. Any RetrofitError gives false, and only network errors are logged.
	 */
	private boolean isAccountExist(String mobile){
		boolean isAccountExist = false;
		BaseApiService.CardInterface Cards = RemoteApiService.getCardInterface();
		BaseApiService.UserInfo stUserInfo = null;
		try {
			stUserInfo = Cards.get_user_info(0,mobile);
		}catch(RetrofitError error){
			if (error.isNetworkError()) {
				Log.e(TAG, "get_user_info: no internet connection!");
			}
			return isAccountExist;
		}
		if (!CommonUtil.baseResultProc(stUserInfo)){
			Log.d(TAG, "get_user_info: baseResultProc failed");
		}else{
			if (stUserInfo.result_code == 0) {
				isAccountExist = true;
			}else{
				Log.d(TAG, "get_user_info: result_code = "+stUserInfo.result_code);
			}
		}
		
		return isAccountExist;
	}
	
	/**
	 * Returns allCards when result_code is 0. It returns null for any other code or any exception,
	 * including a null response, which fails with an exception inside the try block.
	 */
	private List<CardBundleObject> getCardInfosByMobile(String mobile){
		List<CardBundleObject> cardBundleObjectList = null;
		 BaseApiService.CardInterface Cards =
		            RemoteApiService.getCardInterface();
		    try {		    
		    	BaseApiService.CardsInfo cardsInfo = Cards.get_card_info_by_mobile(mobile);
		        if (cardsInfo.result_code == 0) {
		        	Log.i(TAG, "result_code is succ!");
		        	cardBundleObjectList = cardsInfo.allCards;		
		        }	        
		     } catch(Exception e) {
		    	 e.printStackTrace();
		    	 return cardBundleObjectList;
		     }
		return cardBundleObjectList;
		
	}
	
	// card entry of type 15 holds the avatar url in data0
	private String getCardImgByCardList(List<CardBundleObject> cardBundleObjectList){
		String avatorUrl = null;
		if(cardBundleObjectList != null && !cardBundleObjectList.isEmpty()){
			for(CardBundleObject cardBundleObject: cardBundleObjectList){
				if(cardBundleObject.card_info.get("type") != null &&
						Integer.parseInt(cardBundleObject.card_info.get("type").toString()) == 15){	
					if(cardBundleObject.card_info.get("data0") != null){
						avatorUrl = cardBundleObject.card_info.get("data0").toString();
						break;
					}
				}
				
			}
		}		
		return avatorUrl;		
	}
	
	// card entry of type 11 holds the company name in data0
	private String getComNameByCardList(List<CardBundleObject> cardBundleObjectList){
		String companyName = null;
		if(cardBundleObjectList != null && !cardBundleObjectList.isEmpty()){
			for(CardBundleObject cardBundleObject: cardBundleObjectList){
				if(cardBundleObject.card_info.get("type") != null &&
						Integer.parseInt(cardBundleObject.card_info.get("type").toString()) == 11){	
					if(cardBundleObject.card_info.get("data0") != null){
						companyName = cardBundleObject.card_info.get("data0").toString();
						break;
					}
				}
				
			}
		}		
		return companyName;
	}
	/**
	 * Returns the volatile flag, which is true from the start of the query until the worker thread
	 * finishes its loop.
	 */
	public static boolean isSyncRunning() {
		return mSyncRunning;
	}
	
	
	/**
	 * If the service is already running, this call does not run onCreate again, so no second sync
	 * starts.
	 */
	public static void startSyncContactsService(Context context){
		Intent startIntent = new Intent(context, SyncContactsService.class);
		context.startService(startIntent);
	}

}
