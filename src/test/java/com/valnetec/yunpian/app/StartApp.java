package com.valnetec.yunpian.app;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.valnetec.yunpian.app.activity.loginandregist.LoginActivity;
import com.valnetec.yunpian.app.activity.mine.MyAccountActivity;
import com.valnetec.yunpian.app.database.DatabaseHelper;
import com.valnetec.yunpian.app.dynamic.http.providers.ProviderFactory;
import com.valnetec.yunpian.app.message_channel.xmpp.XmppReconnectAlarm;

import org.simple.eventbus.EventBus;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import localserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the program in Robolectric, its host here. Starts the server replacement, lets Robolectric
 * create the Application from the manifest, launches the manifest's launcher activity by its intent, follows the
 * activities it starts, prints the one on top and the texts it shows, and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	private static Application sApplication;
	private static final List<ActivityController<? extends Activity>> sOpened = new ArrayList<ActivityController<? extends Activity>>();
	/** The services created and not yet destroyed, by class name. */
	private static final Map<String, ServiceController<? extends Service>> sServices = new HashMap<String, ServiceController<? extends Service>>();

	/**
	 * Robolectric makes a new Application for each test but keeps static state: the screens of the last test leave
	 * the event bus, its services end, and the database singleton lets go of the last test's files; the feed's session
	 * and the chat's reconnect receiver and sign-in thread go with the process.
	 */
	public static void newTest() throws Exception {
		if (RuntimeEnvironment.getApplication() != sApplication) {
			sApplication = RuntimeEnvironment.getApplication();
			for (ServiceController<? extends Service> s : sServices.values()) {
				s.destroy();
			}
			sServices.clear();
			for (ActivityController<? extends Activity> a : sOpened) {
				EventBus.getDefault().unregister(a.get());
			}
			sOpened.clear();
			Field db = DatabaseHelper.class.getDeclaredField("mInstance");
			db.setAccessible(true);
			db.set(null, null);
			Field feed = ProviderFactory.class.getDeclaredField("mProviderMap");
			feed.setAccessible(true);
			((java.util.Map<?, ?>) feed.get(null)).clear();
			for (String name : new String[] { "sRegisteredReceiver", "mConnectingThread" }) {
				Field alarm = XmppReconnectAlarm.class.getDeclaredField(name);
				alarm.setAccessible(true);
				alarm.set(null, null);
			}
		}
	}

	/** Launches the launcher activity and follows what it starts; returns the activity on top. */
	public static Activity launch() throws Exception {
		newTest();
		AppServer server = AppServer.start();
		// every server the code names points at this machine
		System.setProperty("yunpian.api_url", server.apiUrl());
		System.setProperty("yunpian.feed_url", server.baseUrl() + "service/index");
		System.setProperty("yunpian.news_url", server.baseUrl() + "portal/");
		System.setProperty("yunpian.xmpp_server", "127.0.0.1");
		System.setProperty("yunpian.xmpp_domain", "@localhost");
		System.setProperty("yunpian.file_host", "127.0.0.1");
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return follow(start(intent));
	}

	/** Lets time pass, runs the services started, ends the screens that finished, and opens each activity the one on top starts. */
	public static Activity follow(Activity top) throws Exception {
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
			runServices();
			for (ActivityController<? extends Activity> a : sOpened) {
				if (a.get().isFinishing() && !a.get().isDestroyed()) {
					a.pause().stop().destroy();
				}
			}
			Intent next = shadowOf(top).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			if (next == null || next.getComponent() == null) {
				return top;
			}
			top = start(next);
		}
		return top;
	}

	/** Creates, starts and resumes the activity the intent names, as Android does for a started activity. */
	private static Activity start(Intent intent) throws Exception {
		ActivityController<? extends Activity> opened = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		sOpened.add(opened);
		return opened.get();
	}

	/** Turns the phone: the activity is made again from its saved state, as Android does on a configuration change. */
	public static Activity recreate(Activity a) {
		for (ActivityController<? extends Activity> c : sOpened) {
			if (c.get() == a) {
				return c.recreate().get();
			}
		}
		throw new AssertionError(a + " was not opened");
	}

	/** Goes through the first-run intro to the login screen. */
	public static Activity toLogin() throws Exception {
		Activity top = launch();
		if (top instanceof SlideActivity) {
			top.findViewById(R.id.tvSlideStart).performClick();
			top = follow(top);
		}
		return top;
	}

	/** Waits (up to 10 s) for server replies, following the screens opened, until one of the class given is on top. */
	public static Activity await(Activity top, Class<?> target) throws Exception {
		for (int i = 0; i < 200 && top.getClass() != target; i++) {
			Thread.sleep(50);
			top = follow(top);
		}
		return top;
	}

	/** Waits until a screen of the class given is on top, and checks that it is. */
	public static Activity open(Activity top, Class<?> screen) throws Exception {
		top = await(top, screen);
		assertEquals(screen, top.getClass());
		return top;
	}

	/** Logs in from the login screen with the tests' password and waits for home. */
	public static Activity logIn(Activity login, String mobile) throws Exception {
		((EditText) login.findViewById(R.id.etInputUserName)).setText(mobile);
		((EditText) login.findViewById(R.id.etInputUserPwd)).setText("pass1234");
		return open(click(login, R.id.btnLogin), MainActivity.class);
	}

	/** Logs out from Me > my account; returns the login screen. */
	public static Activity logOut(Activity main) throws Exception {
		Activity account = open(click(click(main, R.id.rlMyself), R.id.tvMyAccount), MyAccountActivity.class);
		return open(click(account, R.id.fbLogout), LoginActivity.class);
	}

	/** A call to the server replacement made by another phone. */
	public static JsonObject call(String query) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(AppServer.start().apiUrl() + "?" + query).openConnection();
		c.setRequestMethod("POST");
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			return JsonParser.parseString(s.next()).getAsJsonObject();
		}
	}

	/** The shown text view under v whose text is the one given, or null. */
	public static View find(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static void waitForText(Activity a, String text) throws Exception {
		waitFor(() -> texts(a.getWindow().getDecorView()).contains(text));
	}

	public static Activity click(Activity a, int id) {
		a.findViewById(id).performClick();
		return a;
	}

	/** Waits (up to 10 s) for server replies, running the services started, until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			runServices();
		}
		assertTrue(condition.call());
	}

	/**
	 * Runs the services the program started or stopped, as Android would, until none is left: an IntentService is
	 * created, handles the intent on a worker thread and ends; another service is created once and handed each start;
	 * a stopped one is destroyed. What a service throws fails the test.
	 */
	public static void runServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (boolean more = true; more; ) {
			more = false;
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; more = true) {
				String name = i.getComponent().getClassName();
				Class<? extends Service> kind = Class.forName(name).asSubclass(Service.class);
				if (IntentService.class.isAssignableFrom(kind)) {
					handle(Robolectric.buildService(kind, i).create(), i);
				} else {
					if (!sServices.containsKey(name)) {
						sServices.put(name, Robolectric.buildService(kind, i).create());
					}
					sServices.get(name).withIntent(i).startCommand(0, 1);
				}
			}
			for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; more = true) {
				ServiceController<? extends Service> s = sServices.remove(i.getComponent().getClassName());
				if (s != null) {
					s.destroy();
				}
			}
		}
	}

	private static void handle(ServiceController<? extends Service> service, Intent intent) throws Exception {
		Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		Throwable[] thrown = new Throwable[1];
		Thread worker = new Thread(() -> {
			try {
				handle.invoke(service.get(), intent);
			} catch (InvocationTargetException e) {
				thrown[0] = e.getCause();
			} catch (Exception e) {
				thrown[0] = e;
			}
		});
		worker.start();
		worker.join();
		service.destroy();
		if (thrown[0] != null) {
			throw new AssertionError(intent.getComponent().getClassName() + " threw", thrown[0]);
		}
	}

	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	@Test
	public void start() throws Exception {
		Activity top = launch();
		View decor = top.getWindow().getDecorView();
		System.out.println("On top: " + top.getClass().getName());
		System.out.println("Shows: " + texts(decor));
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("target/start.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}
