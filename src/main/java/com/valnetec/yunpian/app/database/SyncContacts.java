/*
 * Wraps rows of the synced-contacts content provider: the constructor copies one cursor row into
 * an object, and static helpers query, insert and update rows through the application's
 * ContentResolver. Deletion is soft, setting flag to FLAG_DELETED, and every static helper's
 * selection excludes such rows with flag != FLAG_DELETED. Most helpers key on contact_mobile_one,
 * while isContactIdExist and getContactByName use LIKE. Each helper that opens a cursor closes it
 * before returning.
 */
package com.valnetec.yunpian.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.SyncContactsProvider;
import com.valnetec.yunpian.app.util.CommonUtil;

public class SyncContacts {
	private static final String TAG = SyncContacts.class.getSimpleName();
	/**
	 * FLAG_DELETED is 0 and FLAG_VALID is 1; selections pass FLAG_DELETED as the string "0".
	 */
	public static int FLAG_DELETED = 0;
	public static int FLAG_VALID = FLAG_DELETED + 1;
	
	/**
	 * Derived in sequence as 0, 1 and 2.
	 */
	public static int NOT_REGISTED = 0;
	public static int NOT_INVITED = NOT_REGISTED + 1;
	public static int INVITED = NOT_INVITED + 1;
	
	private int m_id;
	private int mState;
	private String mContactId = "";
	private String mContactName = "";
	private String mContactAccount = "";
	private String mContactMobile = "";
	private String mContactPhotoUri = "";
	private String mCompanyName = "";
	
	/**
	 * Columns requested by every query here; the constructor reads eight of them by name.
	 */
	public static String[] PROJECTION = {
		"contact_mobile_one",
		"user_account",
		"contact_name",
		"contact_id",
		"sync_status",
		"_id",
		"flag",
		"photo_uri",
		"company_name",
		"sort_key",
		"create_time",
		"update_time"
	};
	
	
	/**
	 * The cursor must already sit on a row; the empty-string field defaults are overwritten here.
	 */
	public SyncContacts(Cursor c) {
		m_id            = c.getInt(c.getColumnIndex("_id"));
		mContactId      = c.getString(c.getColumnIndex("contact_id"));
		mState          = c.getInt(c.getColumnIndex("sync_status"));
		mContactName    = c.getString(c.getColumnIndex("contact_name"));
		mContactAccount = c.getString(c.getColumnIndex("user_account"));
		mContactMobile  = c.getString(c.getColumnIndex("contact_mobile_one"));
		mContactPhotoUri = c.getString(c.getColumnIndex("photo_uri"));
		mCompanyName     = c.getString(c.getColumnIndex("company_name"));
	}
	
	/**
	 * Soft-deletes this row by its _id appended to CONTENT_URI, e.g. id 7 gives CONTENT_URI +
	 * "/7"; unlike deleteContact it writes no update_time.
	 */
	public void delete() {
		Uri todoUri = Uri.parse(SyncContactsProvider.CONTENT_URI + "/" + m_id);
		ContentValues values = new ContentValues();
		values.put("flag", FLAG_DELETED);
		YunPianApplication.getApplication().getContentResolver().update(todoUri, values, null, null);
	}
	
	
	/**
	 * Upsert keyed on mobile among non-deleted rows: no match inserts with create_time, otherwise
	 * every matching row is updated with update_time. The caller's values object gains flag and
	 * one timestamp.
	 */
	public static void addContact(String mobile, ContentValues values) {
		String where = "contact_mobile_one = ? AND flag != ?";
		String[] mSelectionArgs = {mobile, "" + FLAG_DELETED};
		
		Cursor cursor = YunPianApplication.getApplication().getContentResolver().query(SyncContactsProvider.CONTENT_URI, 
				PROJECTION,
				where,
				mSelectionArgs, 
				null);
		// A null cursor returns before values is touched, so nothing is written.
		if (cursor == null) {
			Log.d(TAG, "addContact cursor is null mobile=" + mobile);
			return;
		}
		values.put("flag", FLAG_VALID);
		if (cursor.getCount() == 0) {
			Log.d(TAG, "addContact insert new contact mobile=" + mobile);
			values.put("create_time", CommonUtil.getCurrentTimeStamp());
			YunPianApplication.getApplication().getContentResolver().insert(SyncContactsProvider.CONTENT_URI, values);
		} else {
			Log.d(TAG, "localize update contact mobile=" + mobile);
			values.put("update_time", CommonUtil.getCurrentTimeStamp());
			YunPianApplication.getApplication().getContentResolver().update(SyncContactsProvider.CONTENT_URI, values, 
					where, mSelectionArgs);
		}
		cursor.close();
	}
	
	/**
	 * Updates sync_status on every non-deleted row with this mobile; if none match, nothing
	 * changes.
	 */
	public static void updateContactState(String mobile, int state) {
		String where = "contact_mobile_one = ? AND flag != ?";
		String[] mSelectionArgs = {mobile, "" + FLAG_DELETED};
		
		ContentValues values = new ContentValues();
		values.put("update_time", CommonUtil.getCurrentTimeStamp());
		values.put("sync_status", state);
		
		YunPianApplication.getApplication().getContentResolver().update(SyncContactsProvider.CONTENT_URI, values, 
				where, mSelectionArgs);
	}
	
	/**
	 * Rows already deleted are excluded, so their update_time stays unchanged.
	 */
	public static void deleteContact(String mobile) {
		String where = "contact_mobile_one = ? AND flag != ?";
		String[] mSelectionArgs = {mobile, "" + FLAG_DELETED};
		
		ContentValues values = new ContentValues();
		values.put("update_time", CommonUtil.getCurrentTimeStamp());
		values.put("flag", FLAG_DELETED);
		
		YunPianApplication.getApplication().getContentResolver().update(SyncContactsProvider.CONTENT_URI, values, 
				where, mSelectionArgs);
	}
	
	public static boolean isContactIdExist(String contact_id) {
		// contact_id goes into LIKE unescaped, so % or _ inside it act as wildcards.
		String where = "contact_id LIKE ? AND flag != ?";
		String[] mSelectionArgs = {contact_id, "" + FLAG_DELETED};
		
		Cursor cursor = YunPianApplication.getApplication().getContentResolver().query(SyncContactsProvider.CONTENT_URI, 
				PROJECTION,
				where,
				mSelectionArgs,
				null);
		if (cursor == null) {
			return false;
		}
		else if (cursor.getCount() == 0) {
			cursor.close();
			return false;
		}
		cursor.close();
		return true;
	}
	
	/**
	 * Returns null unless exactly one non-deleted row matches, so two rows with the same mobile
	 * give null.
	 */
	public static SyncContacts getContactByMobile(String mobile) {
		String where = "contact_mobile_one = ? AND flag != ?";
		String[] mSelectionArgs = {mobile, "" + FLAG_DELETED};
		
		Cursor cursor = YunPianApplication.getApplication().getContentResolver().query(SyncContactsProvider.CONTENT_URI, 
				PROJECTION,
				where, 
				mSelectionArgs,
				null);
		if (cursor == null) {
			return null;
		}
		else {
			if (1 != cursor.getCount()) {
				cursor.close();
				return null;
			}
			cursor.moveToFirst();
			SyncContacts sc = new SyncContacts(cursor);
			cursor.close();
			return sc;
		}
	}
	
	public static SyncContacts getContactByName(String name) {
		// Prefix match: "Li" matches both "Li" and "Lily", and with both present the count is 2
		// and null is returned.
		String where = "contact_name LIKE ? AND flag != ?";
		String[] mSelectionArgs = {name + "%", "" + FLAG_DELETED};
		
		Cursor cursor = YunPianApplication.getApplication().getContentResolver().query(SyncContactsProvider.CONTENT_URI, 
				PROJECTION,
				where, 
				mSelectionArgs,
				null);
		if (cursor == null) {
			return null;
		}
		else {
			if (1 != cursor.getCount()) {
				cursor.close();
				return null;
			}
			cursor.moveToFirst();
			SyncContacts sc = new SyncContacts(cursor);
			cursor.close();
			return sc;
		}
	}
	
	/**
	 * True when at least one non-deleted row exists; false when none do or the query returned
	 * null.
	 */
	public static boolean isContactsSynced() {
		String where = "flag != ?";
		String[] mSelectionArgs = {"" + FLAG_DELETED};
		
		Cursor cursor = YunPianApplication.getApplication().getContentResolver().query(SyncContactsProvider.CONTENT_URI, 
				PROJECTION,
				where,
				mSelectionArgs, 
				null);
		if (cursor == null) {
			return false;
		}
		else if (cursor.getCount() == 0) {
			cursor.close();
			return false;
		}
		cursor.close();
		return true;
	}

	public int getState() {
		return mState;
	}

	
	public String getName() {
		return mContactName;
	}
	
	public String getAccount() {
		return mContactAccount;
	}
	
	public String getMobile() {
		return mContactMobile;
	}
	
	public String getContactId() {
		return mContactId;
	}
	
	public String getmContactPhotoUri() {
		return mContactPhotoUri;
	}

	public void setmContactPhotoUri(String mContactPhotoUri) {
		this.mContactPhotoUri = mContactPhotoUri;
	}
	
	public String getmCompanyName() {
		return mCompanyName;
	}

	public void setmCompanyName(String mCompanyName) {
		this.mCompanyName = mCompanyName;
	}
}
