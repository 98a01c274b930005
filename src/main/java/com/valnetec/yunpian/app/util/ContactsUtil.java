/*
 * Hands a user's card to the system contacts app. It looks up the mobile number in the
 * phone-lookup table and opens the edit screen of the first matching contact, or opens the insert
 * screen when there is no match. Both screens get the same prefilled extras from
 * createContactIntent, and the user confirms the save in the contacts app.
 */
package com.valnetec.yunpian.app.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Intents;
import android.provider.ContactsContract.PhoneLookup;

import com.valnetec.yunpian.app.database.User;

public class ContactsUtil {

	public static void saveCardToContacts(Context context, User user){
		boolean isCardExist = saveExistCardInfo(context, user);
		if(!isCardExist) {
			insertContact(context, user);
		}
	}

	/**
	 * Returns true only after starting the edit activity. Returns false when the query gives no
	 * cursor, no rows or no first row. The cursor is closed on every path that obtained one.
	 */
	private static boolean saveExistCardInfo(Context context, User user) {
		boolean isExist = false;
		String phoneNum = user.getMobile();
		// The number is URI-encoded so that characters such as "+" or spaces stay inside one path
		// segment.
		Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNum));
        final String[] mPhoneNumberProjection = new String[] {
            PhoneLookup._ID, PhoneLookup.NUMBER, PhoneLookup.DISPLAY_NAME, PhoneLookup.LOOKUP_KEY
        };
		Cursor cursor = context.getContentResolver().query(lookupUri ,mPhoneNumberProjection, null, null, null);
		if(cursor == null) {
			return isExist;
		} else if(cursor.getCount() == 0) {
			cursor.close();
			return isExist;
		}
		Uri selectedContactUri = null;
		if (cursor.moveToFirst())
		{
			int columnIndex = 0;
			columnIndex = cursor.getColumnIndex(PhoneLookup.LOOKUP_KEY);
			String currentLookupKey = cursor.getString(columnIndex);

			columnIndex = cursor.getColumnIndex("_id");
			long currentId = cursor.getLong(columnIndex);

			// Combining the contact id with its lookup key gives a lookup URI that still finds the
			// contact if its row id changes.
			selectedContactUri = Contacts.getLookupUri(currentId,currentLookupKey);
		}
		cursor.close();
		if(selectedContactUri == null) {
			return isExist;
		}
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setDataAndType(selectedContactUri, ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		createContactIntent(intent, user);
		context.startActivity(intent);
		return true;
	}

	private static void insertContact(Context context, User userInfo) {
		Uri contentUri = ContactsContract.Contacts.CONTENT_URI;
		Intent intent = new Intent(Intent.ACTION_INSERT, contentUri);
		createContactIntent(intent, userInfo);
		context.startActivity(intent);
	}
	
	/**
	 * Adds each field only when it is not blank after trim, so empty fields stay empty in the
	 * form. The name, mobile, mobile1, phone, email, company and position values must not be null,
	 * because trim would throw. Mobile, mobile1 and phone fill the first, second and third phone
	 * slots.
	 */
	private static void createContactIntent(Intent intent, User userInfo) {
		String name = userInfo.getName();
		if(name.trim().length() != 0) {
			intent.putExtra(Intents.Insert.NAME, name);
		}

		String mobile = userInfo.getMobile();
		String mobile1 = userInfo.getMobile1();
		String phone = userInfo.getPhone();
		if (mobile.trim().length() != 0) {
			intent.putExtra(Intents.Insert.PHONE, mobile);
		}
		if (mobile1.trim().length() != 0) {
			intent.putExtra(Intents.Insert.SECONDARY_PHONE, mobile1);
		}
		if (phone.trim().length() != 0) {
			intent.putExtra(Intents.Insert.TERTIARY_PHONE, phone);
		}

		String email = userInfo.getEmail();
		if(email.trim().length() != 0) {
			intent.putExtra(Intents.Insert.EMAIL, email);
		}
		String company = userInfo.getCompany();
		if(company.trim().length() != 0) {
			intent.putExtra(Intents.Insert.COMPANY, company);
		}
		String position = userInfo.getPosition();
		if(position.trim().length() != 0) {
			intent.putExtra(Intents.Insert.JOB_TITLE, position);
		}
	}
}
