/*
 * Drives the friend and user content providers through a ContentResolver: insert, update, query
 * and delete on friend rows, then a query of the extend URI that joins friend and user rows. One
 * observer registered on both URIs records each change notification, so each step can check which
 * URIs were told.
 */
package com.valnetec.yunpian.app.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.valnetec.yunpian.app.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FriendProviderTest {

	@Test
	public void crudNotifiesAndExtendJoinsUsers() throws Exception {
		// Drops the database singleton left by an earlier test so the providers open this test's
		// files.
		StartApp.newTest();
		// Each provider is created under its authority so the resolver can route calls on its
		// CONTENT_URI to it.
		Robolectric.buildContentProvider(FriendProvider.class).create("com.valnetec.yunpian.app.friend_provider");
		Robolectric.buildContentProvider(UserProvider.class).create("com.valnetec.yunpian.app.user_provider");
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		final List<Uri> changes = new ArrayList<Uri>();
		ContentObserver observer = new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				changes.add(uri);
			}
		};
		// With true, changes to descendant URIs such as a single row's URI are delivered as well.
		resolver.registerContentObserver(FriendProvider.CONTENT_URI, true, observer);
		resolver.registerContentObserver(FriendProvider.EXTEND_CONTENT_URI, true, observer);

		ContentValues friend = new ContentValues();
		friend.put("uid", 7);
		friend.put("friend_uid", 9);
		friend.put("create_timestamp", 1L);
		// A friend insert must also notify the extend URI, because the joined rows depend on
		// friend rows.
		Uri row = resolver.insert(FriendProvider.CONTENT_URI, friend);
		assertTrue(changes.contains(FriendProvider.CONTENT_URI));
		assertTrue(changes.contains(FriendProvider.EXTEND_CONTENT_URI));

		ContentValues category = new ContentValues();
		category.put("category", 1);
		// A row URI plus a selection: the matching row updates and 1 comes back, while id 99
		// matches nothing and gives 0.
		assertEquals(1, resolver.update(row, category, "uid = ?", new String[]{"7"}));
		assertEquals(0, resolver.update(ContentUris.withAppendedId(FriendProvider.CONTENT_URI, 99), category, null, null));
		Cursor cursor = resolver.query(row, new String[]{"category"}, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals(1, cursor.getInt(0));
		cursor.close();

		ContentValues user = new ContentValues();
		user.put("holder", 7);
		user.put("uid", 9);
		user.put("eid", "e9");
		user.put("name", "张三");
		user.put("mobile", "13800000009");
		changes.clear();
		resolver.insert(UserProvider.CONTENT_URI, user);
		assertTrue(changes.contains(FriendProvider.EXTEND_CONTENT_URI));
		// The projection aliases the friend's category as category_123456, and getColumnIndex
		// finds it by that alias; holder 7 pairs the user row with friend uid 7.
		cursor = resolver.query(FriendProvider.EXTEND_CONTENT_URI,
				new String[]{"yy_friend.category AS category_123456", "yy_user.*"},
				"yy_friend.uid = ? AND friend_uid = ? AND holder = ?", new String[]{"7", "9", "7"}, null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("张三", cursor.getString(cursor.getColumnIndex("name")));
		assertEquals(1, cursor.getInt(cursor.getColumnIndex("category_123456")));
		cursor.close();

		changes.clear();
		assertEquals(1, resolver.delete(FriendProvider.CONTENT_URI, "friend_uid = ?", new String[]{"9"}));
		assertTrue(changes.contains(FriendProvider.CONTENT_URI));
		// With the friend row gone the join yields no rows, though the user row is still stored.
		cursor = resolver.query(FriendProvider.EXTEND_CONTENT_URI, null, null, null, null);
		assertEquals(0, cursor.getCount());
		cursor.close();
	}
}
