package com.valnetec.yunpian.app;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valnetec.yunpian.app.dynamic.http.utils.Base64Util;
import com.valnetec.yunpian.app.dynamic.http.utils.Des3Util;
import com.valnetec.yunpian.app.dynamic.http.utils.RsaUtil;
import com.valnetec.yunpian.app.dynamic.http.web.YunMoFangParser;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshBase;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import localserver.AppServer;
import localserver.FriendCalls;

import static com.valnetec.yunpian.app.StartApp.click;
import static com.valnetec.yunpian.app.StartApp.texts;
import static com.valnetec.yunpian.app.StartApp.waitFor;
import static org.junit.Assert.assertEquals;

/** The feed jobs against the server replacement, each from the program's start; other users act from their own phones. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

	/** Another user's phone: logs in at the app server, then speaks the feed protocol in a session of its own. */
	static class Phone {
		final JsonObject device = new JsonObject();
		String session;

		Phone(String mobile) throws Exception {
			JsonObject login = post(AppServer.start().apiUrl() + "?c=auth&m=login", ("{\"username\":\"" + mobile + "\",\"password\":\""
					+ AppServer.md5("pass1234") + "\"}").getBytes(StandardCharsets.UTF_8));
			device.add("eid", login.get("eid"));
			device.addProperty("random", "123456");
			device.addProperty("timestamp", "1");
			device.addProperty("signature", AppServer.md5("123456" + login.get("token").getAsString() + "1"));
			String key = "0123456789abcdef01234567", pub = call(1000, "{}").get("publickey").getAsString();
			JsonObject open = new JsonObject();
			open.addProperty("publickey", pub);
			open.addProperty("sign", Base64Util.encode(RsaUtil.encryptByRsa(null, key.getBytes(), pub)));
			open.addProperty("body", Base64Util.encode(Des3Util.encryptByDes3(device.toString().getBytes(StandardCharsets.UTF_8), key.getBytes())));
			session = call(1000, open.toString()).get("sessionid").getAsString();
		}

		JsonObject call(int action, String json) throws Exception {
			JsonObject body = JsonParser.parseString(json).getAsJsonObject();
			device.entrySet().forEach(e -> body.add(e.getKey(), e.getValue()));
			return post(System.getProperty("yunpian.feed_url"), YunMoFangParser.buildEntityBytes(
					body.toString().getBytes(StandardCharsets.UTF_8), (byte) 0, action, session, null));
		}

		/** Posts text: {"text":..,"type":1,...} with the fields the client sends. */
		int publish(String text) throws Exception {
			return call(1004, "{\"text\":\"" + text + "\",\"images\":\"\",\"range\":0,\"rangedata\":\"\",\"iscomment\":1,\"isaward\":2,"
					+ "\"awardunit\":0,\"awardnum\":0,\"awardrange\":0,\"type\":1}").get("fedid").getAsInt();
		}

		private static JsonObject post(String url, byte[] data) throws Exception {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			c.getOutputStream().write(data);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				for (int b; (b = in.read()) >= 0; ) {
					out.write(b);
				}
			}
			byte[] b = out.toByteArray();
			int skip = url.contains("?") ? 0 : 32;
			return JsonParser.parseString(new String(b, skip, b.length - skip, StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** Two friends; the second user's phone. Returns the first user's home with the feed tab open. */
	private static Activity feed(String me, String friend) throws Exception {
		AppServer server = AppServer.start();
		server.addUser(me, "pass1234", "张三", "云片科技");
		server.addUser(friend, "pass1234", "李四", "云片传媒");
		FriendCalls.makeFriends(me, friend);
		Activity login = StartApp.toLogin();
		((EditText) login.findViewById(R.id.etInputUserName)).setText(me);
		((EditText) login.findViewById(R.id.etInputUserPwd)).setText("pass1234");
		Activity main = StartApp.await(click(login, R.id.btnLogin), MainActivity.class);
		assertEquals(MainActivity.class, main.getClass());
		return click(main, R.id.rlDynamic);
	}

	private static void waitForText(Activity a, String text) throws Exception {
		waitFor(() -> texts(a.getWindow().getDecorView()).contains(text));
	}

	/** J33: the feed lists the friend's posts newest first, loads the next page on a pull up, shows the unread header. */
	@Test
	public void browseFeed() throws Exception {
		Activity main = feed("13800000331", "13800000332");
		Phone friend = new Phone("13800000332");
		for (int i = 1; i <= 11; i++) {
			friend.publish("动态" + i);
		}
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.dynamic_pulltorefreshlistview);
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> pull = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
		pull.onPullDownToRefresh(list);
		waitForText(main, "动态11");
		pull.onPullUpToRefresh(list);
		waitFor(() -> list.getRefreshableView().getAdapter().getCount() == 11 + 1);
	}
}
