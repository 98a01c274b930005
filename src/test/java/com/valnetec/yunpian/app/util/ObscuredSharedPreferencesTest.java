/*
 * Writes each value type through ObscuredSharedPreferences, reads each back through a second
 * wrapper on the same file, and checks through plain SharedPreferences that the stored values
 * differ from what was written.
 */
package com.valnetec.yunpian.app.util;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObscuredSharedPreferencesTest {

	@Test
	public void valuesRoundTripAndAreNotStoredPlain() {
		Context ctx = RuntimeEnvironment.getApplication();
		ObscuredSharedPreferences prefs = ObscuredSharedPreferences.getPrefs(ctx, "currentUser", Context.MODE_PRIVATE);
		prefs.edit().putString("token", "tok-令牌").putInt("userId", 7).putLong("exp", 1234567890123L)
				.putBoolean("isLoggedIn", true).putStringSet("set", new HashSet<String>(Arrays.asList("a", "b")))
				.commit();

		ObscuredSharedPreferences again = ObscuredSharedPreferences.getPrefs(ctx, "currentUser", Context.MODE_PRIVATE);
		assertEquals("tok-令牌", again.getString("token", null));
		assertEquals(7, again.getInt("userId", 0));
		assertEquals(1234567890123L, again.getLong("exp", 0));
		assertTrue(again.getBoolean("isLoggedIn", false));
		assertEquals(new HashSet<String>(Arrays.asList("a", "b")), again.getStringSet("set", null));
		// A key never written returns the default given.
		assertEquals(-1, again.getInt("absent", -1));

		SharedPreferences raw = ctx.getSharedPreferences("currentUser", Context.MODE_PRIVATE);
		// The same file read without the wrapper: neither the token nor the int 7 may appear as
		// written.
		assertNotEquals("tok-令牌", raw.getString("token", null));
		assertFalse(raw.getAll().containsValue("7"));

		// Both wrappers use the same underlying file, so a remove committed through one is seen by
		// the other.
		again.edit().remove("token").commit();
		assertNull(prefs.getString("token", null));
	}
}
