package com.valnetec.yunpian.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.InflateException;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valnetec.yunpian.app.cardexchange.QrCodeScanActivity;

import org.junit.Test;
import org.simple.eventbus.EventBus;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import localserver.AppServer;

import static org.junit.Assert.assertEquals;

/** Every screen the manifest declares is created once, after login, without a missing view or resource. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void everyScreenHasItsViewsAndResources() throws Exception {
		AppServer.start().addUser("13900000001", "pass1234", "李四", "云片科技");
		Activity login = StartApp.toLogin();
		((EditText) login.findViewById(R.id.etInputUserName)).setText("13900000001");
		((EditText) login.findViewById(R.id.etInputUserPwd)).setText("pass1234");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(MainActivity.class, StartApp.await(login, MainActivity.class).getClass());

		List<String> missing = new ArrayList<String>();
		for (ActivityInfo screen : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
				RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			ActivityController<? extends Activity> controller =
					Robolectric.buildActivity(Class.forName(screen.name).asSubclass(Activity.class), new Intent());
			try {
				controller.setup().pause().stop().destroy();
			} catch (Throwable t) {
				while (t.getCause() != null && t.getCause() != t) {
					t = t.getCause();
				}
				String message = String.valueOf(t.getMessage());
				// a screen opened without the extras it needs may fail otherwise; a missing view or resource may not
				if (t instanceof InflateException || t instanceof ClassCastException || t instanceof ClassNotFoundException
						|| (t instanceof Resources.NotFoundException && !message.contains("#0x0")) || message.contains("findViewById")) {
					missing.add(screen.name + ": " + t);
				}
			} finally {
				// a screen that failed half way leaves no subscriber behind for the tests that follow
				EventBus.getDefault().unregister(controller.get());
			}
		}
		assertEquals(Collections.emptyList(), missing);
	}

	/** The card scan screen, opened for a card, shows the camera's preview. */
	@Test
	public void cardScanShowsPreview() throws Exception {
		Activity scan = Robolectric.buildActivity(QrCodeScanActivity.class, new Intent().putExtra("card_id", "c1")).setup().get();
		assertEquals(1, ((ViewGroup) scan.findViewById(R.id.flCameraPreview)).getChildCount());
	}
}
