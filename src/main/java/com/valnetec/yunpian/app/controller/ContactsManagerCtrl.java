/*
 * Reads the device address book through support-library CursorLoaders and turns it into app data
 * for the signed-in user. getAllContacts loads phone rows, keeps those whose cleaned number passes
 * CommonUtil.isMobile, and posts the result as a GetAllContactsEvent on the default EventBus.
 * getOnlyContactIdList reduces such a list to distinct contact ids. getContactInfosByIds loads
 * every data row for those ids, and getCardItemsByCursor and generateCardItem convert the rows
 * into CardItem records that CardItemDao bulk-inserts. The user id read at construction is shared
 * by every card id and CardHead these methods build.
 */
package com.valnetec.yunpian.app.controller;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.dao.CardItemDao;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.database.CardHead;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.database.Entry;
import com.valnetec.yunpian.app.entity.ContactsEntity;
import com.valnetec.yunpian.app.network.CardRequest;
import com.valnetec.yunpian.app.pinyin.ChineseToPinyinHelper;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

/**
 * Function : 联系人信息的管理类
 */
public class ContactsManagerCtrl {

	/**
	 * Read once in the constructor, so a controller created before a user change keeps building
	 * cards for the earlier user.
	 */
	private int userId;

	public ContactsManagerCtrl(){
		userId = YunPianApplication.getApplication().getUser_2().getUserId();
	}

	/**Function : 开启异步线程获取用户的全部联系人信息
	 * @param activity  activity对象，为了获取上下文信息
	 */
	public void getAllContacts(final FragmentActivity activity ){
		// Queries the phone-number table, so a contact with several numbers yields one row per
		// number.
		final Uri contentUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		final String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID
		};

		LoaderManager.LoaderCallbacks<Cursor> callBacks = new LoaderManager.LoaderCallbacks<Cursor>() {

			@Override
			public Loader<Cursor> onCreateLoader(int id, Bundle args) {
				// The sort orders rows by the provider's sort_key column, which is also the order
				// in which entities are posted.
				Loader<Cursor> loader = new CursorLoader( activity, contentUri,
						projection, null, null, " sort_key ASC" );
				return loader ;
			}

			@Override
			public void onLoadFinished(Loader<Cursor> loader, Cursor cur) {
				//	获得通讯录中的所有联系人
				GetAllContactsEvent event = new GetAllContactsEvent();
				// 判断是否为空
				if (cur != null && cur.getCount() > 0) {
					// Walks every row from the first one, building one entity per row whose number
					// is accepted.
					cur.moveToFirst();
					List<ContactsEntity> contactsEntities = new ArrayList<ContactsEntity>();
					while ( !cur.isAfterLast() ) {
						String name  =  cur.getString( 0 );
						String mobile = cur.getString( 1 ); 
						// Spaces and hyphens are removed before the mobile check, e.g. "12 34-56"
						// becomes "123456".
						mobile = mobile.replace(" ", "");
						mobile = mobile.replace("-", "");
						int contactId = cur.getInt( 2 );
						String sorkKey = ChineseToPinyinHelper.getPinyin( name );
						if( CommonUtil.isMobile( mobile ) ){
							// The pinyin of the display name is stored as the entity's sort key.
							ContactsEntity contactsEntity = new ContactsEntity( contactId, name, mobile, sorkKey, null, false );
							contactsEntities.add( contactsEntity );
						}
						cur.moveToNext();
					}
					event.contactsEntities = contactsEntities;
				} 
				// The event is posted even when the cursor is null or empty, and in that case
				// contactsEntities stays null, so subscribers must handle null.
				EventBus.getDefault().post( event );
			}
			
			@Override
			public void onLoaderReset(Loader<Cursor> loader) { }
		};
		// Loader id 0 is passed to initLoader, so if a loader with that id already exists, a
		// repeat call reuses it rather than building a new query.
		activity.getSupportLoaderManager().initLoader( 0, null, callBacks  );
	}
	

	/**Function :将联系人添加到我的名片夹里
	 * @param contactsEntities
	 */
	public void addContactsToMyCards(List<ContactsEntity> contactsEntities){
		// Builds one map per entity with the single key "mobile", in list order and without
		// removing duplicates.
		List<Map<String,String>> params = new ArrayList<Map<String,String>>();
		for( ContactsEntity contactsEntity : contactsEntities){
			Map<String,String> map = new HashMap<String,String>();
			map.put("mobile", contactsEntity.getMobile() );
			
			params.add(map);
		}
		CardRequest.reqAddContactsToMyCards( params );
	}
	
	/**Function : 获取唯一的联系人ID 的list
	 * @param contactsEntities 联系人集合
	 * @return 唯一的联系人ID 的list
	 */
	public List<Integer> getOnlyContactIdList(List<ContactsEntity> contactsEntities){
		// Keeps the order of first appearance, e.g. ids [3, 5, 3] give [3, 5]; List.contains makes
		// this a linear scan for each entity.
		List<Integer > onlyContactIdList = new ArrayList<Integer>();
		for( ContactsEntity entity : contactsEntities ){
			if( !onlyContactIdList.contains( entity.getContactId() )){
				onlyContactIdList.add( entity.getContactId() );
			}
		}
		return onlyContactIdList;
	}
	
	/**Function : 获取所有联系人的基本信息
	 * @param activity
	 * @param tag
	 */
	public void getContactInfosByIds(final List<Integer> contactIdList,
			final FragmentActivity activity, final String tag ){
		LoaderManager.LoaderCallbacks<Cursor> callbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
			@Override
			public Loader<Cursor> onCreateLoader(int id, Bundle args) {
				
				Uri contentUri = ContactsContract.Data.CONTENT_URI;
				
				String[] projection = {
						ContactsContract.Data.CONTACT_ID,
						ContactsContract.Data.MIMETYPE,
						ContactsContract.Data.DATA1,
						ContactsContract.Data.DATA2,
						ContactsContract.Data.DATA3,
						ContactsContract.Data.DATA4,
						ContactsContract.Data.DATA5
				};	

				StringBuffer sb = new StringBuffer();
				// Each id is bound as a separate "?" argument, so ids [5, 9] give "contact_id IN (
				// ? , ? ) " with arguments ["5", "9"]; with an empty list the clause becomes "IN (
				// ) " with no arguments.
				String[] selectionArgs = new String[ contactIdList.size() ];
				int i = 0 ;
				sb.append(ContactsContract.Data.CONTACT_ID + " IN (");
				for (; i < contactIdList.size(); i++) {
					sb.append(" ? ,");
					selectionArgs[i] = "" + contactIdList.get(i);
				}
				if (i > 0)
					sb = sb.deleteCharAt(sb.lastIndexOf(","));
				sb.append( " ) " );
				LogUtil.i(  sb.toString());
				
				CursorLoader loader = new CursorLoader( activity, contentUri,
						projection, sb.toString(), selectionArgs, null);
				return loader;
			}

			@Override
			public void onLoadFinished(Loader<Cursor> loader, Cursor cur) {
				LogUtil.i( "getALlContact info time : " + TimeUtil.getStandardMTime(System.currentTimeMillis()));
				// Returns null for an empty or null cursor, and nothing is then inserted.
				List<CardItem> cardItemList = getCardItemsByCursor(cur);
				Long timestmp = 0l;
				if(cardItemList != null && !cardItemList.isEmpty()){
					CardItemDao cardItemDao = new CardItemDao();
					cardItemDao.bulkInsertCardItem( cardItemList );
				}
			}

			@Override
			public void onLoaderReset(Loader<Cursor> loader) {
				loader.reset();
			}
		};
		// restartLoader drops any earlier id-1 loader, so each call queries with the new id list.
		activity.getSupportLoaderManager().restartLoader(1, null, callbacks);
	}
	
	/**Function :
	 * 		解析联系人信息，目前只解析一些基本信息，其他信息的类型可后续增加
	 * @param cur
	 * @return 名片数据源
	 */ 
	private List<CardItem> getCardItemsByCursor(  Cursor cur ){
		// Stays null when the cursor is null or empty, and callers test for that.
		List<CardItem> cardItemList = null;
		// Each element is a one-entry map from contact id to generated card id, searched linearly
		// to find a contact seen before.
		List<Map<Integer,String>> cardIdListMap = new ArrayList<Map<Integer,String>>();
		if (null != cur && cur.getCount() > 0  ) { 
			cardItemList = new ArrayList<CardItem>();
			cur.moveToFirst();
			// Stepping back to position -1 lets the moveToNext loop begin with the first row.
			cur.moveToPosition(-1);
			
			while( cur.moveToNext() ){  
				int contactId = cur.getInt(cur.getColumnIndex( ContactsContract.Data.CONTACT_ID ));
				String cardId = "";
				int index = 0;
				for( ; index < cardIdListMap.size() ; index++ ){
					if( cardIdListMap.get( index ).containsKey( contactId )){
						cardId = cardIdListMap.get( index ).get( contactId );
						break;
					}
				}
				// 该联系人第一次出现时，生成名片ID以及统计项和头像项
				if( index >= cardIdListMap.size()){
					Map<Integer,String> cardIdInfo = new HashMap<Integer,String>();
					cardId = Card.generateCardId( userId ); 
					cardIdInfo .put( contactId , cardId );
					cardIdListMap.add( cardIdInfo  );
					
					CardHead cardHead = new CardHead( userId , 0, cardId, "", 0);
					CardItem staticsItem = new CardItem( cardHead, 2,
							"", "", "", "", 0, 0, 0);
					staticsItem.mIsNew = true;
					cardItemList.add( staticsItem );
					
					CardItem headItem = new CardItem( cardHead, 1,
							"", "", "template_100_001", "", 3, 0, 0);
					headItem.mIsNew = true;
					cardItemList.add( headItem );
				}
				CardItem cardItem = generateCardItem( cardId, cur);
				// Rows whose MIME type no branch recognises give null and are skipped, so a
				// contact can end up with only its two opening items.
				if( cardItem != null ) { cardItemList.add( cardItem  ); }
			}
		}
		return cardItemList;
	}

	/**Function : 根据指针创建相应的 CardItem 对象
	 * @param cardId
	 * @param cur
	 */
	private CardItem generateCardItem( String cardId, Cursor cur ) {
	
		// Stays null unless one of the MIME-type branches below matches.
		CardItem cardItem = null;
		CardHead cardHead = new CardHead( userId , 0, cardId, "", 0);
		
		String mimetype = cur.getString( cur
				.getColumnIndex( ContactsContract.Data.MIMETYPE) );
		// Branches match by substring of the provider's MIME type, so suffixed types such as
		// "…/phone_v2" still match "/phone"; the first matching branch wins.
		if ( mimetype.contains( "/name" )) {
			String display_name = cur.getString( cur
					.getColumnIndex( ContactsContract.Data.DATA1) );
			int mimeType = 10;
			String sorkKey = ChineseToPinyinHelper.getPinyin( display_name );
			cardItem = new CardItem(cardHead, mimeType,
					Entry.MimeTypeToLabel( mimeType ), display_name, sorkKey, "", 0, 0, 0);
			cardItem.mIsNew = true;
			
		} else if ( mimetype.contains( "/im" )) {
			String contactInfo = cur.getString( cur
					.getColumnIndex( ContactsContract.Data.DATA1) );
			int mimeType = 36;
			cardItem = new CardItem(cardHead, mimeType,
					Entry.MimeTypeToLabel( mimeType ), contactInfo, "", "", 0, 0, 0);
			cardItem.mIsNew = true;
			
		} else if ( mimetype.contains( "/email" ) ) {
			String email = cur.getString( cur
					.getColumnIndex( ContactsContract.Data.DATA1) );
			int mimeType = 33;
			cardItem = new CardItem(cardHead, mimeType, 
					Entry.MimeTypeToLabel(mimeType), email, "", "", 0, 0, 0);
			cardItem.mIsNew = true;
			
		} else if ( mimetype.contains( "/phone" )) {
			String mobile = cur.getString( cur
					.getColumnIndex( ContactsContract.Data.DATA1) );
			// The number is cleaned the same way as in getAllContacts before it is classified.
			mobile = mobile.replaceAll("-", "");
			mobile = mobile.replaceAll(" ", "");
			int mimeType ;
			// Code 30 is used for numbers CommonUtil.isMobile accepts and 31 for all others.
			if( CommonUtil.isMobile( mobile ) ){
				mimeType = 30;
			}else{
				mimeType = 31;
			}
			cardItem = new CardItem(cardHead, mimeType,
					Entry.MimeTypeToLabel( mimeType ), mobile, "", "", 0, 0, 0);
			cardItem.mIsNew = true;
			
		} else if ( mimetype.contains( "/postal" )) {
			String address = cur.getString( cur
					.getColumnIndex( ContactsContract.Data.DATA1) );
			int mimeType = 34;
			cardItem = new CardItem(cardHead, mimeType,
					Entry.MimeTypeToLabel( mimeType ), address, "", "", 0, 0, 0);
			cardItem.mIsNew = true;
			
		} else if ( mimetype.contains( "/website" )) {
			int mimeType = 32;
			String website = cur.getString( cur.getColumnIndex( ContactsContract.Data.DATA1) );
			cardItem = new CardItem(cardHead, mimeType,
					Entry.MimeTypeToLabel( mimeType ), website, "", "", 0, 0, 0);
			cardItem.mIsNew = true;

		} else if ( mimetype.contains( "/organization" ) ) {
			
			// In the provider's organization rows DATA1 holds the company, DATA4 the title and
			// DATA5 the department, and they fill the item's three text fields in that order.
			String company = cur.getString( cur.getColumnIndex(ContactsContract.Data.DATA1) );
			String deparment = cur.getString( cur.getColumnIndex(ContactsContract.Data.DATA5) );
			String title = cur.getString( cur.getColumnIndex(ContactsContract.Data.DATA4) );
			int mimeType = 11;
			cardItem = new CardItem( cardHead, mimeType,
					Entry.MimeTypeToLabel( mimeType ), company, deparment, title, 0, 0, 0);
			cardItem.mIsNew = true;

		}
		return cardItem;
	}
	
	/**
	 * Carries the result of getAllContacts through EventBus; the list is null when the address
	 * book yielded no rows.
	 */
	public class GetAllContactsEvent {
		public List<ContactsEntity> contactsEntities;
	}
}
