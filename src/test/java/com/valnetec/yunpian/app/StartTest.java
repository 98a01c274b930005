/*
 * Launches the app twice in one test: the first launch must land on the intro and lead on to
 * login, and the second must open login directly.
 */
package com.valnetec.yunpian.app;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.valnetec.yunpian.app.activity.loginandregist.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The first start shows the intro, then login; the next start goes straight to login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunShowsIntroThenLogin() throws Exception {
		Activity top = StartApp.launch();
		assertEquals(SlideActivity.class, top.getClass());
		((ViewPager) top.findViewById(R.id.vpSlides)).setCurrentItem(2);
		top.findViewById(R.id.tvSlideStart).performClick();
		assertEquals(LoginActivity.class, StartApp.follow(top).getClass());

		// Still the same test, so newTest keeps the Application and what the first run stored, and
		// the intro is not shown again.
		assertEquals(LoginActivity.class, StartApp.launch().getClass());
	}
}
