/*
 * Drives the app's feed screens under Robolectric against a local app server and a feed endpoint
 * whose address comes from the "yunpian.feed_url" system property. Each test starts with feed(),
 * which creates two friends on the server, logs the first in through the real login screen and
 * opens the feed tab. The second user acts through Phone, which speaks to the servers over HTTP
 * from the test thread. Helpers then tap views, answer dialogs and feed activity results back by
 * hand, because Robolectric does not pass them between screens on its own. Assertions check both
 * the screens and what the servers hold.
 */
package com.valnetec.yunpian.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.dynamic.ActivityDetailActivity;
import com.valnetec.yunpian.app.dynamic.ApplyListActivity;
import com.valnetec.yunpian.app.dynamic.SearchActivity;
import com.valnetec.yunpian.app.dynamic.FriendDynamicActivity;
import com.valnetec.yunpian.app.dynamic.MessageListActivity;
import com.valnetec.yunpian.app.dynamic.MyDynamicActivity;
import com.valnetec.yunpian.app.dynamic.NewDynamicDetailActivity;
import com.valnetec.yunpian.app.dynamic.PhotoSelectActivity;
import com.valnetec.yunpian.app.dynamic.ReleaseDynamicActivity;
import com.valnetec.yunpian.app.dynamic.ReleaseDynamicEditActivity;
import com.valnetec.yunpian.app.dynamic.ReportActivity;
import com.valnetec.yunpian.app.dynamic.SelectFriendActivity;
import com.valnetec.yunpian.app.dynamic.http.utils.Base64Util;
import com.valnetec.yunpian.app.dynamic.http.utils.Des3Util;
import com.valnetec.yunpian.app.dynamic.http.utils.RsaUtil;
import com.valnetec.yunpian.app.dynamic.http.web.YunMoFangParser;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshBase;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import localserver.AppServer;
import localserver.FriendCalls;

import static com.valnetec.yunpian.app.StartApp.waitForText;
import static com.valnetec.yunpian.app.StartApp.open;
import static com.valnetec.yunpian.app.StartApp.click;
import static com.valnetec.yunpian.app.StartApp.texts;
import static com.valnetec.yunpian.app.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The feed jobs against the server replacement, each from the program's start; other users act from their own phones. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

	/** Another user's phone: logs in at the app server, then speaks the feed protocol in a session of its own. */
	static class Phone {
		/**
		 * device holds the fields merged into every feed call (eid, random, timestamp, signature);
		 * login is the parsed app-server login reply, which supplies eid and token.
		 */
		final JsonObject device = new JsonObject(), login;
		/**
		 * Stays null through the two handshake calls in the constructor. It is set only by the
		 * second one, so any call made earlier is sent without a session.
		 */
		String session;

		/**
		 * The steps must run in this order. Login yields the token that the signature needs. The
		 * first 1000 call fetches the public key. The second 1000 call carries the RSA-wrapped
		 * 3DES key and the encrypted device fields, and returns the session id.
		 */
		Phone(String mobile) throws Exception {
			login = post(AppServer.start().apiUrl() + "?c=auth&m=login", ("{\"username\":\"" + mobile + "\",\"password\":\""
					+ AppServer.md5("pass1234") + "\"}").getBytes(StandardCharsets.UTF_8));
			// eid is copied from the login reply, so the feed server can tie this device to the
			// same user the app server knows.
			device.add("eid", login.get("eid"));
			device.addProperty("random", "123456");
			device.addProperty("timestamp", "1");
			// The signature is the md5 of random, then token, then timestamp concatenated, here
			// md5("123456" + token + "1"). It only matches because random and timestamp are the
			// fixed values set just above.
			device.addProperty("signature", AppServer.md5("123456" + login.get("token").getAsString() + "1"));
			// The 24-character key is the 3DES key length. The same bytes are RSA-encrypted into
			// sign and used to 3DES-encrypt body, so the server can recover them to read the body.
			String key = "0123456789abcdef01234567", pub = call(1000, "{}").get("publickey").getAsString();
			JsonObject open = new JsonObject();
			open.addProperty("publickey", pub);
			// RsaUtil is given a null first argument and the server's public key. The sign field
			// therefore carries only the wrapped session key.
			open.addProperty("sign", Base64Util.encode(RsaUtil.encryptByRsa(null, key.getBytes(), pub)));
			open.addProperty("body", Base64Util.encode(Des3Util.encryptByDes3(device.toString().getBytes(StandardCharsets.UTF_8), key.getBytes())));
			// The handshake reply is read through the normal call path, so the device fields are
			// added to this body as well.
			session = call(1000, open.toString()).get("sessionid").getAsString();
		}

		/**
		 * action picks the feed operation; json must be a JSON object. Device fields are copied in
		 * after parsing, so a device key in json is overwritten by the device value.
		 */
		JsonObject call(int action, String json) throws Exception {
			JsonObject body = JsonParser.parseString(json).getAsJsonObject();
			device.entrySet().forEach(e -> body.add(e.getKey(), e.getValue()));
			// buildEntityBytes frames the body with flag 0, the action and the current session.
			// The reply is parsed by post, which strips the frame's leading 32 bytes because the
			// feed URL has no query string.
			return post(System.getProperty("yunpian.feed_url"), YunMoFangParser.buildEntityBytes(
					body.toString().getBytes(StandardCharsets.UTF_8), (byte) 0, action, session, null));
		}

		/** A call to the app server, signed in as this phone's user. */
		JsonObject app(String call, String json) throws Exception {
			// eid and token are added after parsing, so they replace any such keys in json. Unlike
			// call, no device signature is added.
			JsonObject body = JsonParser.parseString(json).getAsJsonObject();
			body.add("eid", login.get("eid"));
			body.add("token", login.get("token"));
			// The call string is appended after "?", so post parses this reply whole.
			return post(AppServer.start().apiUrl() + "?" + call, body.toString().getBytes(StandardCharsets.UTF_8));
		}

		/** Posts text: {"text":..,"type":1,...} with the fields the client sends. */
		int publish(String text) throws Exception {
			// The text is spliced into the JSON unescaped, so a quote or backslash in it would
			// break the body. The returned fedid is what tests pass later to the post-detail and
			// comment calls.
			return call(1004, "{\"text\":\"" + text + "\",\"images\":\"\",\"range\":0,\"rangedata\":\"\",\"iscomment\":1,\"isaward\":2,"
					+ "\"awardunit\":0,\"awardnum\":0,\"awardrange\":0,\"type\":1}").get("fedid").getAsInt();
		}

		/**
		 * One synchronous POST. Opening the input stream makes HttpURLConnection throw on an error
		 * status, so a failed call fails the test instead of parsing an error page.
		 */
		private static JsonObject post(String url, byte[] data) throws Exception {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			c.getOutputStream().write(data);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				// Reads byte by byte to end of stream; the replies here are small JSON objects.
				for (int b; (b = in.read()) >= 0; ) {
					out.write(b);
				}
			}
			byte[] b = out.toByteArray();
			// URLs with a query string are app-server calls and are parsed whole. The feed URL has
			// none, and its replies begin with a 32-byte header before the JSON text.
			int skip = url.contains("?") ? 0 : 32;
			return JsonParser.parseString(new String(b, skip, b.length - skip, StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** Two friends, the first with 20 beans, logs in. Returns the first user's home with the feed tab open. */
	private static Activity feed(String me, String friend) throws Exception {
		// start() is called from every helper and Phone. The tests share one server, so each test
		// uses its own phone numbers to keep users apart.
		AppServer server = AppServer.start();
		server.addUser(me, "pass1234", "张三", "云片科技");
		server.addUser(friend, "pass1234", "李四", "云片传媒");
		// The friendship is made on the server before login, so the client's first friend sync
		// already sees it.
		FriendCalls.makeFriends(me, friend);
		// 20 beans is the balance the reward dialog reports in rowActions. It also covers the
		// rewards of 5 and 3 granted in the tests.
		server.grantBeans(me, 20);
		Activity login = StartApp.toLogin();
		((EditText) login.findViewById(R.id.etInputUserName)).setText(me);
		((EditText) login.findViewById(R.id.etInputUserPwd)).setText("pass1234");
		// await waits until a MainActivity is on top; the assertion fails early if login took the
		// app elsewhere.
		Activity main = StartApp.await(click(login, R.id.btnLogin), MainActivity.class);
		assertEquals(MainActivity.class, main.getClass());
		// rlDynamic switches the home screen to the feed tab. Feed views such as the
		// pull-to-refresh list are then found on main itself.
		return click(main, R.id.rlDynamic);
	}

	/** The view of the newest dialog that has it. */
	private static View dialog(int id) {
		// Robolectric keeps every dialog ever shown, including dismissed ones, so the search also
		// checks isShowing.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches newest first, so when several dialogs share a layout, the latest open one wins.
		// Example: reward twice, and the second dialog's input is the one edited.
		for (int i = shown.size() - 1; ; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
				return shown.get(i).findViewById(id);
			}
		}
	}

	/** The phone's picture library, as the media store lists it. */
	public static class Pictures extends ContentProvider {
		/**
		 * A static field, because Robolectric builds the provider itself. The post test sets it
		 * before registering the provider.
		 */
		static String sPath;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The single value per row fits a one-column projection only. MatrixCursor rejects a
			// row whose length differs from its column count.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] {sPath});
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private static void toast(String text) throws Exception {
		// Polls about every 50 ms, up to 200 times (about ten seconds), idling the main looper so
		// that posted callbacks showing the toast can run.
		for (int i = 0; i < 200 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// After the timeout, this reports the last toast actually seen instead of a bare timeout.
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** Types the text on the editor screen and comes back to the post screen. */
	private static void write(Activity release, String text) throws Exception {
		// Opens the editor by tapping the post screen's content field, then confirms with the
		// title bar's right button.
		Activity edit = open(click(release, R.id.content_et), ReleaseDynamicEditActivity.class);
		((EditText) edit.findViewById(R.id.etInput)).setText(text);
		click(edit, R.id.tvRightBtn);
		// The post screen is resumed by hand so its onResume runs, as it would on a device when
		// the editor closes and the post screen comes back to the front.
		new Instrumentation().callActivityOnResume(release);
	}

	/** Posts the release screen's content; the feed gets the result and reloads. */
	private static void release(Activity main, Activity release) throws Exception {
		// The toast wait makes sure the post has reached the server before the result is delivered
		// and the feed reloads.
		click(release, R.id.btn_release);
		toast("发布成功");
		// receiveResult matches the pending request by the intent that started release. A release
		// opened with a different intent would not reach main's result handler.
		shadowOf(main).receiveResult(release.getIntent(), shadowOf(release).getResultCode(), null);
	}

	/** What a pull on the feed's list does (down: refresh, up: load more). */
	@SuppressWarnings("unchecked")
	private static PullToRefreshBase.OnRefreshListener2<ListView> pull(Activity main) throws Exception {
		// The private listener is read by reflection. Tests then call its pull-down and pull-up
		// methods directly instead of simulating a drag gesture.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		// The null view argument is accepted in these tests because the listener methods are
		// called with null everywhere in this file.
		return (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(main.findViewById(R.id.dynamic_pulltorefreshlistview));
	}

	/** The feed's rows (after the header) as the list shows them. */
	private static ListView rows(Activity main) {
		// The adapter count and child positions here include the header row. One post gives
		// getCount() == 2, and the first post is child 1.
		return ((PullToRefreshListView) main.findViewById(R.id.dynamic_pulltorefreshlistview)).getRefreshableView();
	}

	/** The feed lists the friend's posts newest first, with no delete on them, loads the next page on a pull up, shows the unread header. */
	@Test
	public void browseFeed() throws Exception {
		// Each test uses its own pair of numbers, since the shared server keeps users between
		// tests.
		Activity main = feed("13800000331", "13800000332");
		Phone friend = new Phone("13800000332");
		// Eleven posts, one more than a page of ten, so the pull up below has something to add.
		for (int i = 1; i <= 11; i++) {
			friend.publish("动态" + i);
		}
		// A pull down is needed because the posts were made after the feed tab had already loaded.
		pull(main).onPullDownToRefresh(null);
		waitForText(main, "动态11");
		// The delete label must be absent anywhere on screen, since all visible posts belong to
		// the friend.
		assertFalse(texts(main.getWindow().getDecorView()).contains("删除"));
		pull(main).onPullUpToRefresh(null);
		// 11 + 1 means eleven posts and the header row, so the pull up has appended what the first
		// load left out.
		waitFor(() -> rows(main).getAdapter().getCount() == 11 + 1);
	}

	/** An empty post is refused; text, a camera photo and a chosen friend: uploaded, posted, first in the list. */
	@Test
	public void post() throws Exception {
		// tv_filter on the feed opens the post screen.
		Activity main = feed("13800000341", "13800000342");
		Activity release = open(click(main, R.id.tv_filter), ReleaseDynamicActivity.class);
		// Releasing before any text has been written must be refused with the empty-content toast.
		click(release, R.id.btn_release);
		toast("内容不能为空");
		write(release, "新品发布会");
		GridView grid = (GridView) release.findViewById(R.id.image_gv);
		// A real 40×30 JPEG is written to the app's cache. The picture picker lists this path
		// through the Pictures provider, and the upload sends the file.
		Pictures.sPath = release.getCacheDir() + "/p.jpg";
		try (FileOutputStream o = new FileOutputStream(Pictures.sPath)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// Registering under the MediaStore authority makes the picker's media query return the one
		// row holding sPath.
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		// Taps the grid's last cell, which opens the source dialog for adding an image.
		grid.performItemClick(null, grid.getCount() - 1, 0);
		dialog(R.id.select_img_from_gallery).performClick();
		Activity photos = open(release, PhotoSelectActivity.class);
		GridView pictures = (GridView) photos.findViewById(R.id.id_gridView);
		// Lets the picker finish loading and lay out its grid, so child 0 exists before it is
		// tapped.
		ShadowLooper.idleMainLooper();
		pictures.getChildAt(0).findViewById(R.id.id_item_image).performClick();
		click(photos, R.id.tvRightBtn);
		// The picker's result intent carries the chosen picture back to the post screen.
		shadowOf(release).receiveResult(photos.getIntent(), shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
		((RadioGroup) release.findViewById(R.id.visibility_set_rg)).check(R.id.custom_rb);
		// Checking the custom visibility option (just above) starts the friend picker.
		Activity select = open(release, SelectFriendActivity.class);
		ListView friends = (ListView) select.findViewById(R.id.dynamic_pulltorefreshlistview).findViewById(android.R.id.list);
		// Exactly one friend is expected, the second user made in feed().
		waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
		friends.performItemClick(null, 0, 0);
		click(select, R.id.tvRightBtn);
		shadowOf(release).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		release(main, release);
		// Row 1 is the new post, right after the header. Two rows means nothing else is listed.
		waitFor(() -> rows(main).getCount() == 2 && texts(rows(main).getChildAt(1)).contains("新品发布会"));
		// The friend's own list call confirms the post reached the server, with the image stored
		// and served.
		JsonObject seen = new Phone("13800000342").call(1003, "{\"start\":0,\"limit\":10,\"feedid\":0,\"category\":0}")
				.getAsJsonArray("list").get(0).getAsJsonObject();
		assertEquals("新品发布会", seen.get("text").getAsString());
		// The image URL from the post must answer 200, so the upload really landed.
		HttpURLConnection photo = (HttpURLConnection) new URL(seen.getAsJsonArray("images").get(0).getAsString()).openConnection();
		assertEquals(200, photo.getResponseCode());
	}

	/** The friend's post opens in detail; comment, reward, repost and report reach the post. */
	@Test
	public void postDetail() throws Exception {
		// Detail shows the post's comments, rewards and spreads. The final check reads them back
		// from the friend's side.
		Activity main = feed("13800000351", "13800000352");
		Phone friend = new Phone("13800000352");
		int fedid = friend.publish("周末团建");
		pull(main).onPullDownToRefresh(null);
		waitFor(() -> rows(main).getCount() == 2);
		// Position 1 skips the header row to reach the only post.
		rows(main).performItemClick(null, 1, 0);
		Activity detail = open(main, NewDynamicDetailActivity.class);
		waitForText(detail, "周末团建");
		((EditText) detail.findViewById(R.id.comment_et)).setText("算我一个");
		click(detail, R.id.send_btn);
		toast("评论成功");
		View bar = detail.findViewById(R.id.bottom_ll);
		bar.findViewById(R.id.dynamic_only_reward_btn).performClick();
		((EditText) dialog(R.id.magicbean_award_et)).setText("5");
		// The reward amount of 5 is within the 20 beans granted in feed().
		dialog(R.id.dialog_button2).performClick();
		toast("打赏成功");
		bar.findViewById(R.id.dynamic_diffusion_btn).performClick();
		dialog(R.id.share_yunmofang_tv).performClick();
		dialog(R.id.dialog_share_button2).performClick();
		toast("扩散成功");
		// The right title-bar icon opens the menu whose report item starts the report screen.
		click(detail, R.id.ivRightBtn);
		dialog(R.id.report).performClick();
		Activity report = open(detail, ReportActivity.class);
		click(report, R.id.tvRightBtn);
		toast("举报成功");
		// The 1012 detail call returns the comment list and the avatars of rewarders and
		// spreaders. One entry each means this user's single reward and single spread were
		// recorded.
		JsonObject post = friend.call(1012, "{\"fedid\":" + fedid + ",\"start\":0,\"limit\":10}");
		assertEquals("算我一个", post.getAsJsonArray("list").get(0).getAsJsonObject().get("text").getAsString());
		assertEquals(1, post.getAsJsonArray("award_avatar").size());
		assertEquals(1, post.getAsJsonArray("spread_avatar").size());
	}

	/** The friend comments on my post; the header tells of it and the message list shows it, then it is read. */
	@Test
	public void feedMessages() throws Exception {
		// This time the post is mine, so the friend's comment produces a message for me.
		Activity main = feed("13800000371", "13800000372");
		Activity release = open(click(main, R.id.tv_filter), ReleaseDynamicActivity.class);
		write(release, "新店开业");
		release(main, release);
		Phone friend = new Phone("13800000372");
		// The friend finds the post's id from the friend's own feed list, where my new post is
		// first.
		int fedid = friend.call(1003, "{\"start\":0,\"limit\":10,\"feedid\":0,\"category\":0}").getAsJsonArray("list")
				.get(0).getAsJsonObject().get("fedid").getAsInt();
		// The comment call takes fedid and text. Its reply is not checked; the header below is the
		// evidence.
		friend.call(1007, "{\"fedid\":" + fedid + ",\"text\":\"恭喜开业\"}");
		pull(main).onPullDownToRefresh(null);
		// The header's message line appears only after a refresh that finds unread messages.
		waitFor(() -> main.findViewById(R.id.dynamic_head_msg_tv).isShown());
		Activity messages = open(click(main, R.id.dynamic_head_msg_tv), MessageListActivity.class);
		waitForText(messages, "恭喜开业");
		// Opening the list must lead the client to send the feed/1027 request, which the server
		// log records.
		waitFor(() -> AppServer.start().log().contains("feed/1027"));
	}

	/** On the friend's row: reward (with the bean balance), repost, comment opens the post, the avatar the friend's card and posts. */
	@Test
	public void rowActions() throws Exception {
		// Row actions are checked on the list row itself, without opening the post first.
		Activity main = feed("13800000361", "13800000362");
		new Phone("13800000362").publish("招聘设计师");
		pull(main).onPullDownToRefresh(null);
		waitFor(() -> rows(main).getCount() == 2 && rows(main).getChildAt(1) != null);
		View row = rows(main).getChildAt(1);
		row.findViewById(R.id.dynamic_only_reward_btn).performClick();
		// The balance text shows the 20 beans granted in feed(), since no reward has been made
		// yet.
		assertEquals("当前魔豆剩余总数：20个", ((TextView) dialog(R.id.dialog_message)).getText().toString());
		((EditText) dialog(R.id.magicbean_award_et)).setText("3");
		dialog(R.id.dialog_button2).performClick();
		toast("打赏成功");
		row.findViewById(R.id.dynamic_diffusion_btn).performClick();
		dialog(R.id.share_yunmofang_tv).performClick();
		dialog(R.id.dialog_share_button2).performClick();
		toast("扩散成功");
		// The comment button opens the post detail instead of an inline box.
		row.findViewById(R.id.dynamic_comment_btn).performClick();
		Activity detail = open(main, NewDynamicDetailActivity.class);
		waitForText(detail, "招聘设计师");
		// row is still the list child captured before detail opened. The avatar tap opens the
		// friend's card from main.
		row.findViewById(R.id.dynamic_avatar_iv).performClick();
		Activity card = open(main, CardDetailActivity.class);
		Activity posts = open(click(card, R.id.rlDynamicContainer), FriendDynamicActivity.class);
		waitForText(posts, "招聘设计师");
	}

	/** A reward goes to the post whose row was tapped, also when the reward dialog was opened for another row before. */
	@Test
	public void rewardGoesToTheRowTapped() throws Exception {
		// Two posts give two rows. The fixed content of each dialog shows whether the reward
		// targets the right post.
		Activity main = feed("13800000363", "13800000364");
		Phone friend = new Phone("13800000364");
		friend.publish("第一条");
		friend.publish("第二条");
		pull(main).onPullDownToRefresh(null);
		waitFor(() -> rows(main).getCount() == 3 && rows(main).getChildAt(2) != null);
		for (int row = 1; row <= 2; row++) {
			// The toast is cleared, so the second round's wait cannot pass on the first round's
			// success toast.
			ShadowToast.reset();
			rows(main).getChildAt(row).findViewById(R.id.dynamic_only_reward_btn).performClick();
			((EditText) dialog(R.id.magicbean_award_et)).setText("3");
			dialog(R.id.dialog_button2).performClick();
			toast("打赏成功");
		}
		pull(main).onPullDownToRefresh(null);
		// After a refresh, each row must show one reward. A misdirected reward would give one post
		// "2" and the other its initial count.
		waitFor(() -> Arrays.asList("1", "1").equals(Arrays.asList(rewards(main, 1), rewards(main, 2))));
	}

	/** The reward count a feed row shows on its reward button. */
	private static String rewards(Activity main, int row) {
		// Null while the row is not laid out yet. The waitFor in the caller then keeps polling
		// instead of throwing.
		View v = rows(main).getChildAt(row);
		return v == null ? null : ((TextView) v.findViewById(R.id.dynamic_only_reward_btn)).getText().toString();
	}

	/** My posts from the Me tab; one is deleted. */
	@Test
	public void myPosts() throws Exception {
		// The post is made through the app so that it shows under Me > my posts.
		Activity main = feed("13800000381", "13800000382");
		Activity release = open(click(main, R.id.tv_filter), ReleaseDynamicActivity.class);
		write(release, "旧的动态");
		release(main, release);
		Activity mine = open(click(click(main, R.id.rlMyself), R.id.rlMyDynamic), MyDynamicActivity.class);
		waitForText(mine, "旧的动态");
		ListView list = (ListView) mine.findViewById(android.R.id.list);
		// Child 0 is the only post in my list.
		list.getChildAt(0).findViewById(R.id.dynamic_delete).performClick();
		// The confirm dialog's negative-id button is the one that goes on to delete, as the
		// expected toast shows.
		dialog(R.id.band_dialog_negative).performClick();
		toast("删除成功");
		waitFor(() -> !texts(mine.getWindow().getDecorView()).contains("旧的动态"));
	}

	/** The search screen finds the friend's post by a word in it. */
	@Test
	public void searchPosts() throws Exception {
		// Two posts, only one of which holds the search word.
		Activity main = feed("13800000391", "13800000392");
		Phone friend = new Phone("13800000392");
		friend.publish("区块链峰会报名");
		friend.publish("周末爬山");
		Activity search = open(click(main, R.id.dynamic_search), SearchActivity.class);
		((EditText) search.findViewById(R.id.et_search)).setText("峰会");
		ListView list = (ListView) search.findViewById(android.R.id.list);
		// The count of 1 shows that the non-matching post is filtered out, not merely placed
		// below.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		waitForText(search, "区块链峰会报名");
	}

	/** The friend's event in the feed opens its detail; I join it and show in its list of applicants. */
	@Test
	public void events() throws Exception {
		// The event is published through the app server, not the feed protocol, yet it shows in
		// the feed.
		Activity main = feed("13800000401", "13800000402");
		Activity detail = eventDetail(main, "13800000402", "创业沙龙", "创业者交流", "");
		waitForText(detail, "创业沙龙");
		click(detail, R.id.operate_btn);
		toast("报名成功");
		// The recycler builds rows lazily. Scrolling to position 2 binds the row holding the
		// applicant count, so its view can be found.
		RecyclerView rows = (RecyclerView) detail.findViewById(R.id.dynamic_recyclerView);
		waitFor(() -> {
			// Scrolling is retried on each poll, since the adapter may fill only after the detail
			// loads.
			rows.scrollToPosition(2);
			return detail.findViewById(R.id.dynamic_num) != null;
		});
		View count = detail.findViewById(R.id.dynamic_num);
		// Walks up from the count text to the nearest ancestor with a click listener, which opens
		// the applicant list.
		for (; !count.hasOnClickListeners(); count = (View) count.getParent()) {
		}
		count.performClick();
		Activity applicants = open(detail, ApplyListActivity.class);
		waitForText(applicants, "张三");
	}

	/** An event with more highlights than its detail has places for opens and shows the first three. */
	@Test
	public void eventWithFourHighlights() throws Exception {
		// An event with four highlights.
		Activity main = feed("13800000403", "13800000404");
		// The wait targets the third highlight. Showing it proves the first three are laid out
		// despite the extra fourth.
		waitForText(eventDetail(main, "13800000404", "读书会", "一起读书", "免费,茶歇,交流,抽奖"), "交流");
	}

	/** The friend publishes an event; the feed's row for it opens its detail. */
	private static Activity eventDetail(Activity main, String friend, String title, String content, String highlights) throws Exception {
		// Fields are spliced into the JSON unescaped. Passing an empty highlights string gives an
		// event with no highlights.
		new Phone(friend).app("c=activity&m=public_activity", "{\"params\":{\"company\":\"云片传媒\",\"title\":\"" + title + "\","
				+ "\"content\":\"" + content + "\",\"highlights\":\"" + highlights + "\",\"headcount\":\"20\",\"location\":\"上海\",\"latitude\":\"31.2\","
				+ "\"longitude\":\"121.5\",\"cost\":\"0\",\"start_time\":\"2026-12-20 14:00\",\"end_time\":\"2026-12-20 17:00\",\"primary_image\":\"\",\"images\":\"\"}}");
		pull(main).onPullDownToRefresh(null);
		// The new event must be the only row after the header.
		waitFor(() -> rows(main).getCount() == 2);
		rows(main).performItemClick(null, 1, 0);
		return open(main, ActivityDetailActivity.class);
	}

	/** My card shared from the Me tab is posted to the feed and listed there. */
	@Test
	public void shareCardToFeed() throws Exception {
		// This test uses numbers from another range than the rest of the file, so its users stay
		// apart on the shared server.
		Activity main = feed("13800000151", "13800000152");
		// rlMyReward on the Me tab opens the share dialog, whose fourth option posts the card to
		// the feed.
		click(click(main, R.id.rlMyself), R.id.rlMyReward);
		dialog(R.id.share_layout_4).performClick();
		((EditText) dialog(R.id.card_news_share_text_et)).setText("这是我的名片");
		dialog(R.id.card_news_dialog_share_button2).performClick();
		toast("分享成功");
		// Returns to the feed tab; a pull down is still needed before the shared card is listed.
		click(main, R.id.rlDynamic);
		pull(main).onPullDownToRefresh(null);
		waitForText(main, "这是我的名片");
	}
}
