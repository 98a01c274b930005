/*
 * Reads device contacts and turns them into app data for the current user, whose uid is cached
 * once when the manager is built. getAllContacts loads every phone row from the system contacts
 * provider through a CursorLoader. It keeps rows whose number is a mobile once spaces and dashes
 * are removed, and posts them as ContactsEntity objects with a pinyin sort key in a
 * GetAllContactsEvent. The private pair getCardItemsByCursor and generateCardItem map contact data
 * rows, grouped by contact id, into new CardItem rows that share one generated card id per
 * contact.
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
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.database.CardHead;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.database.Entry;
import com.valnetec.yunpian.app.entity.ContactsEntity;
import com.valnetec.yunpian.app.pinyin.ChineseToPinyinHelper;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class ContactsManager {
	/** 当前用户uid */
	private int userId;

	public ContactsManager(){
		// Captured once, so later changes to the account's uid are not picked up by this instance.
		this.userId = YunPianApplication.getApplication().getAccount()
				.getUserId();
	}

	public class GetAllContactsEvent {
		public List<ContactsEntity> contactsEntities;
	}

	/**
	 * @function 获得所有联系人的卡片信息
	 */
	public void getAllContacts(final FragmentActivity activity){
		final Uri contentUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		final String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID
		};

		LoaderManager.LoaderCallbacks<Cursor> mAllContactCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
			@Override
			public Loader<Cursor> onCreateLoader(int id, Bundle args) {
				// With no selection, every phone number of every contact is loaded, ordered by the
				// provider's sort_key column.
				CursorLoader cursorLoader = new CursorLoader(
						activity,
						contentUri,
						projection,
						null,
						null,
						" sort_key ASC");
				return cursorLoader;
			}

			@Override
			public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
				GetAllContactsEvent event = new GetAllContactsEvent();
				// With no rows, contactsEntities stays null but the event is still posted, so
				// subscribers must handle a null list.
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					List<ContactsEntity> contactsEntities = new ArrayList<ContactsEntity>();
					while (!cursor.isAfterLast()) {
						String display_name = cursor.getString(0);
						// Spaces and dashes are removed before the mobile check; a contact with
						// two mobile numbers yields two entries.
						String phone_number = cursor.getString(1).replace(" ","").replace("-", "");
						int contact_id = cursor.getInt(2);
						// The pinyin of the display name becomes the entity's sort key.
						String sorkKey = ChineseToPinyinHelper.getPinyin(display_name);
						if(CommonUtil.isMobile(phone_number)){
							ContactsEntity contactsEntity = new ContactsEntity(contact_id, display_name, phone_number, sorkKey,null, false);
							contactsEntities.add(contactsEntity);
						}
						cursor.moveToNext();
					}
					event.contactsEntities = contactsEntities;
				}
				EventBus.getDefault().post(event);
			}

			@Override
			public void onLoaderReset(Loader<Cursor> loader) {

			}
		};
		// Loader id 0 on the activity's loader manager; a loader already holding id 0 is reused
		// rather than created again.
		activity
				.getSupportLoaderManager().initLoader(0, null, mAllContactCallback);
	}

	/**
	 * @function 根据联系人cursor，返回 CardItem 对应数组
	 * @param contactsCursor
	 * @return CardItem else null
	 */
	private List<CardItem> getCardItemsByCursor(Cursor contactsCursor) {
		// Stays null for a null or empty cursor, so callers get null rather than an empty list.
		List<CardItem> cardItemList = null;
		// 存放已处理的ContactId与对应的cardId
		List<Map<Integer, String>> contactIdList = new ArrayList<Map<Integer, String>>();

		if (contactsCursor != null && contactsCursor.getCount() > 0) {
			cardItemList = new ArrayList<CardItem>();
			// moveToFirst followed by moveToPosition(-1) leaves the loop's first moveToNext on row
			// 0.
			contactsCursor.moveToFirst();
			// 下一步操作cursor是从第一步开始的
			contactsCursor.moveToPosition(-1);
			while (contactsCursor.moveToNext()){
				// The cursor must supply contact_id and mimetype columns. Rows of one contact
				// share the card id found in contactIdList, which is searched linearly through its
				// single-entry maps.
				int contactId = contactsCursor.getInt(contactsCursor.getColumnIndex("contact_id"));
				String cardId ="";
				int index = 0;
				/** 判断该联系人是否已经存在 */
				while (index < contactIdList.size()) {
					if (contactIdList.get(index).containsKey(contactId)) {
						cardId = contactIdList.get(index).get(contactId);
						break;
					}
					index++;
				}
				/** 如果未找到匹配 则说明contactId对应的联系人还没有处理 */
				if (index >= contactIdList.size()) {
					// On the first row of a new contact, a card id is generated and two header
					// items, type 2 and then type 1 with template_100_001, are added before the
					// row's own item. For example, rows (7,name), (7,phone), (9,name) give card A
					// the items 2, 1, name, phone and card B the items 2, 1, name.
					Map<Integer, String> map = new HashMap<Integer, String>();
					cardId = Card.generateCardId(userId);
					map.put(contactId, cardId);
					contactIdList.add(map);
					CardHead cardHead = new CardHead(userId, 0, cardId, "",0);
					CardItem cardItem = new CardItem(cardHead, 2, "", "", "", "",0,0,0);
					cardItem.mIsNew = true;
					cardItemList.add(cardItem);
					CardItem cardItem2 = new CardItem(cardHead, 1, "", "", "template_100_001", "", 3,0,0);
					cardItem2.mIsNew = true;
					cardItemList.add(cardItem2);
				}
				// A row whose mimetype matches no known kind yields null and adds nothing, but its
				// contact still gets a card id and header items.
				CardItem cardItem = generateCardItem(cardId, contactsCursor);
				if (cardItem != null) {
					cardItemList.add(cardItem);
				}
			}
		}
		return cardItemList;
	}

	/**
	 * @function 获得一张名片项
	 * @param c
	 * @return CardItem
	 */
	private CardItem generateCardItem(String cardId, Cursor c) {
		// Each item gets its own CardHead built from the same user and card id, which ties it to
		// the contact's card.
		CardHead cardHead = new CardHead(userId, 0, cardId, "",0);
		// The kind is chosen by substring of the mimetype, first match in this order: name 15, im
		// 34, email 33, phone 30 or 32, postal 40, website 36, organization 10.
		String mimetype = c.getString(c.getColumnIndex("mimetype"));
		CardItem cardItem = null;
		// 姓名
		if (mimetype.contains("/name")) {
			String display_name = c.getString(c.getColumnIndex("data1"));
			int entity_type = 15;
			String initial_sort_key = ChineseToPinyinHelper.getPinyin(display_name);
			cardItem = new CardItem(cardHead, entity_type,Entry.MimeTypeToLabel(entity_type), display_name, initial_sort_key, "",0,0,0);
		} else if (mimetype.contains("/im")) {// 即时通讯
			String entity_value = c.getString(c.getColumnIndex("data1"));
			int entity_type = 34;
			cardItem = new CardItem(cardHead, entity_type,Entry.MimeTypeToLabel(entity_type), entity_value, "", "",0,0,0);
		} else if (mimetype.contains("/email")) {// 邮箱
			String entity_value = c.getString(c.getColumnIndex("data1"));
			int entity_type = 33;
			cardItem = new CardItem(cardHead, entity_type,Entry.MimeTypeToLabel(entity_type), entity_value, "", "",0,0,0);
		} else if (mimetype.contains("/phone")) {// 电话
			String entity_value = c.getString(c.getColumnIndex("data1"));
			// Dashes and spaces are stripped first; a value that passes isMobile becomes type 30,
			// any other number type 32.
			entity_value = entity_value.replaceAll("-", ""); // 去掉 -
			entity_value = entity_value.replaceAll(" ", ""); // 去掉空格
			int entity_type;
			if (!CommonUtil.isMobile(entity_value)) { // 不是手机号，电话号码
				entity_type = 32;
			} else {
				entity_type = 30;
			}
			cardItem = new CardItem(cardHead, entity_type,Entry.MimeTypeToLabel(entity_type), entity_value, "", "",0,0,0);
		} else if (mimetype.contains("/postal")) {// 地址
			String entity_value = c.getString(c.getColumnIndex("data1"));
			int entity_type = 40;
			cardItem = new CardItem(cardHead, entity_type,Entry.MimeTypeToLabel(entity_type), entity_value, "", "",0,0,0);
		} else if (mimetype.contains("/website")) {// 网址
			int entity_type = 36;
			String entity_value = c.getString(c.getColumnIndex("data1"));
			cardItem = new CardItem(cardHead, entity_type,Entry.MimeTypeToLabel(entity_type), entity_value, "", "",0,0,0);
		} else if(mimetype.contains("/organization")) {// 单位 公司
			// Organization rows keep data1 as the value, data5 as the extra data and data4 as the
			// extra value.
			String entity_value = c.getString(c.getColumnIndex("data1"));
			String extra_data ="";
			extra_data=c.getString(c.getColumnIndex("data5"));
			String extra_value ="";
			extra_value=c.getString(c.getColumnIndex("data4"));
			int entity_type = 10;
			cardItem = new CardItem(cardHead, entity_type,Entry.MimeTypeToLabel(entity_type), entity_value, extra_data, extra_value,0,0,0);
		}

		// Every item produced is flagged new; null means the kind is not supported.
		if (cardItem != null){
			cardItem.mIsNew = true;
		}
		return cardItem;
	}

}
