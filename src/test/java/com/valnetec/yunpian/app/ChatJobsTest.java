package com.valnetec.yunpian.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.valnetec.yunpian.app.activity.mine.MyFriendsActivity;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.message_channel.MsgChannel;
import com.valnetec.yunpian.app.message_channel.xmpp.XmppManager;
import com.valnetec.yunpian.app.say_say.details_page.chat.ChatDetailsActivity;
import com.valnetec.yunpian.app.sync.LoginSyncService;
import com.valnetec.yunpian.app.xmpp.service.XXService;

import android.app.IntentService;

import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import android.media.MediaPlayer;
import android.util.Base64;
import android.view.MotionEvent;

import com.valnetec.yunpian.app.xmpp.ui.view.ChatMediaPlayer;
import com.valnetec.yunpian.app.xmpp.ui.view.RecordButton;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import android.graphics.Bitmap;
import android.net.Uri;

import com.valnetec.yunpian.app.util.storage.Storage;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.valnetec.yunpian.app.contentprovider.ChatProvider;
import com.valnetec.yunpian.app.tim.ui.ConversationFragment;

import java.util.ArrayList;
import java.util.List;

import com.valnetec.yunpian.app.activity.loginandregist.LoginActivity;
import com.valnetec.yunpian.app.activity.mine.MyAccountActivity;
import com.valnetec.yunpian.app.entity.chat.Msg;
import com.valnetec.yunpian.app.sync.RemoteSyncService;
import com.valnetec.yunpian.app.util.ConfigUtil;
import com.valnetec.yunpian.app.xmpp.util.TimeUtil;

import org.robolectric.shadows.ShadowLooper;
import java.lang.reflect.Method;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import localserver.AppServer;
import localserver.FriendCalls;

import static com.valnetec.yunpian.app.StartApp.click;
import static com.valnetec.yunpian.app.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat jobs over XMPP (prosody, .ci/prosody.sh) and the file server replacement, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/** The other phone: a second XMPP client logged in as that user. */
	private static XMPPConnection phone(int uid) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection c = new XMPPConnection(config);
		c.connect();
		c.login(String.valueOf(uid), MsgChannel.REGISTER_PASSWD, "XMPP");
		return c;
	}

	private static ServiceController<XXService> sXmpp;

	/** Runs the services the program started or stopped, as the system would, until the XMPP session is up and the card sync ran. */
	private static void runServices(boolean up) throws Exception {
		boolean synced = !up;
		for (int n = 0; n < 100 && !(synced && XmppManager.getInstance().getConnection().isAuthenticated() == up); n++) {
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
				String name = i.getComponent().getClassName();
				if (name.equals(XXService.class.getName()) && (sXmpp == null || sXmpp.get().getApplication() != RuntimeEnvironment.getApplication())) {
					sXmpp = Robolectric.buildService(XXService.class, i).create();
				} else if (name.equals(RemoteSyncService.class.getName()) || name.equals(LoginSyncService.class.getName())) {
					Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
					handle.setAccessible(true);
					handle.invoke(Robolectric.buildService(Class.forName(name).asSubclass(IntentService.class), i).create().get(), i);
					synced |= name.equals(RemoteSyncService.class.getName());
				}
			}
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
				if (i.getComponent().getClassName().equals(XXService.class.getName()) && sXmpp != null) {
					sXmpp.destroy();
					sXmpp = null;
				}
			}
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(up, XmppManager.getInstance().getConnection().isAuthenticated());
	}

	/** The test's session ends with it. */
	@After
	public void endSession() {
		if (sXmpp != null) {
			sXmpp.destroy();
			sXmpp = null;
		}
	}

	private static Activity login(Activity login, String mobile) throws Exception {
		((EditText) login.findViewById(R.id.etInputUserName)).setText(mobile);
		((EditText) login.findViewById(R.id.etInputUserPwd)).setText("pass1234");
		Activity top = open(click(login, R.id.btnLogin), MainActivity.class);
		runServices(true);
		return top;
	}

	private static Activity logout(Activity main) throws Exception {
		Activity top = open(click(open(click(click(main, R.id.rlMyself), R.id.tvMyAccount), MyAccountActivity.class), R.id.fbLogout), LoginActivity.class);
		runServices(false);
		return top;
	}

	/** The next message the other phone receives, while the program runs. */
	private static Msg next(PacketCollector got) throws Exception {
		Message[] m = new Message[1];
		waitFor(() -> m[0] != null || (m[0] = (Message) got.pollResult()) != null);
		return Msg.analyseMsgBody(m[0].getBody());
	}

	/** A message from the other phone in the app's format. */
	private static void reply(XMPPConnection phone, int from, int to, String text) {
		Message m = new Message(ConfigUtil.getXmppJid(to), Message.Type.chat);
		m.setBody(Msg.toJson(new Msg("" + to, text, TimeUtil.getTime(System.currentTimeMillis()), 0, 0)));
		phone.sendPacket(m);
	}

	private static Activity chatFromCard(Activity main, String name) throws Exception {
		Activity card = open(clickRow(open(click(click(main, R.id.rlMyself), R.id.rlMyContacts), MyFriendsActivity.class), name), CardDetailActivity.class);
		waitFor(() -> card.findViewById(R.id.btnOper).isShown());
		return open(click(card, R.id.btnOper), ChatDetailsActivity.class);
	}

	private static Activity open(Activity top, Class<?> screen) throws Exception {
		top = StartApp.await(top, screen);
		assertEquals(screen, top.getClass());
		return top;
	}

	/** The text shown by the chat list, once laid out. */
	private static View shown(Activity chat, String text) {
		View list = chat.findViewById(R.id.lv_msg);
		list.measure(0, 0);
		list.layout(0, 0, 720, 4000);
		return find(list, text);
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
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

	/** Taps the list row showing the text. */
	private static Activity clickRow(Activity a, String text) throws Exception {
		waitFor(() -> find(a.getWindow().getDecorView(), text) != null);
		View v = find(a.getWindow().getDecorView(), text);
		for (; !v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView); v = (View) v.getParent()) {
		}
		if (v.hasOnClickListeners()) {
			v.performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			list.performItemClick(v, list.getPositionForView(v), 0);
		}
		return a;
	}

	private static void send(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.et_text_input)).setText(text);
		click(chat, R.id.b_send);
	}

	/** J30: from the friend's card, text with an emoji goes to the friend's phone; the reply shows, is stored and notified. */
	@Test
	public void chatWithFriend() throws Exception {
		AppServer server = AppServer.start();
		int me = server.addUser("13730000001", "pass1234", "张三", "云片科技");
		int friend = server.addUser("13730000002", "pass1234", "王五", "云片物流");
		FriendCalls.makeFriends("13730000001", "13730000002");
		XMPPConnection phone = phone(friend);
		PacketCollector got = phone.createPacketCollector(new PacketTypeFilter(Message.class));
		Activity main = login(StartApp.toLogin(), "13730000001");
		Activity chat = chatFromCard(main, "王五");
		send(chat, "你好[微笑]");
		assertEquals("你好[微笑]", next(got).getMsg());
		reply(phone, friend, me, "收到了");
		waitFor(() -> shown(chat, "收到了") != null);
		assertEquals(1, stored(friend, "收到了").size());
		// the server ends the session: the message stays unsent, then goes once the session is back
		XmppManager.getInstance().getConnection().disconnect();
		send(chat, "断线时发的");
		assertEquals(0, sendState("断线时发的"));
		assertEquals("断线时发的", next(got).getMsg());
		waitFor(() -> sendState("断线时发的") == 1);
		chat.onBackPressed();
		reply(phone, friend, me, "在吗");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getNotification(friend) != null && "在吗".equals(shadowOf(shadowOf(nm).getNotification(friend)).getContentText().toString()));
		// the friend's conversation row (J28) opens the same chat, with its messages
		TIMTextElem e = new TIMTextElem();
		e.setText("在吗");
		TIMMessage t = new TIMMessage();
		t.addElement(e);
		TIMManager.getInstance().receiveMessage(TIMConversationType.C2C, String.valueOf(friend), t);
		waitFor(() -> find(conversations(main).getWindow().getDecorView(), "王五") != null);
		Activity again = open(clickRow(main, "王五"), ChatDetailsActivity.class);
		waitFor(() -> shown(again, "在吗") != null && shown(again, "收到了") != null);
		phone.disconnect();
	}

	/** J30: a picture goes up to the file server and its URL to the friend's phone; the friend's picture is downloaded and shown. */
	@Test
	public void pictureWithFriend() throws Exception {
		AppServer server = AppServer.start();
		int me = server.addUser("13730000011", "pass1234", "张三", "云片科技");
		int friend = server.addUser("13730000012", "pass1234", "王五", "云片物流");
		FriendCalls.makeFriends("13730000011", "13730000012");
		XMPPConnection phone = phone(friend);
		PacketCollector got = phone.createPacketCollector(new PacketTypeFilter(Message.class));
		Activity chat = chatFromCard(login(StartApp.toLogin(), "13730000011"), "王五");
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		try (FileOutputStream o = new FileOutputStream(picture)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		click(click(chat, R.id.b_more), R.id.iv_send_picture);
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Msg sent = next(got);
		assertEquals(502, sent.getType());
		HttpURLConnection c = (HttpURLConnection) new URL(sent.getFilePath()).openConnection();
		assertEquals(200, c.getResponseCode());
		Message m = new Message(ConfigUtil.getXmppJid(me), Message.Type.chat);
		m.setBody(Msg.toJson(new Msg("" + me, "[图片]", TimeUtil.getTime(System.currentTimeMillis()), 0, 502, 0, "", "back.jpg", sent.getFilePath(), 0)));
		phone.sendPacket(m);
		waitFor(() -> stored(friend, "back.jpg").size() == 1 && new File(new Storage().filePath(), "back.jpg").length() > 0);
		phone.disconnect();
	}

	/** J30: a voice recorded with the button goes out in the body; the friend's voice shows its length and plays. */
	@Test
	public void voiceWithFriend() throws Exception {
		AppServer server = AppServer.start();
		int me = server.addUser("13730000021", "pass1234", "张三", "云片科技");
		int friend = server.addUser("13730000022", "pass1234", "王五", "云片物流");
		FriendCalls.makeFriends("13730000021", "13730000022");
		XMPPConnection phone = phone(friend);
		PacketCollector got = phone.createPacketCollector(new PacketTypeFilter(Message.class));
		Activity chat = chatFromCard(login(StartApp.toLogin(), "13730000021"), "王五");
		RecordButton record = (RecordButton) click(chat, R.id.ib_switch_voice).findViewById(R.id.rb_voice);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// the microphone's sound
		Field file = RecordButton.class.getDeclaredField("mFile");
		file.setAccessible(true);
		Files.write(Paths.get((String) file.get(record)), "AMR-voice".getBytes());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		record.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 5, 5, 0));
		Msg sent = next(got);
		assertEquals(501, sent.getType());
		assertEquals("3", sent.getTime());
		assertEquals("AMR-voice", new String(Base64.decode(sent.getMsg(), Base64.DEFAULT)));
		Message m = new Message(ConfigUtil.getXmppJid(me), Message.Type.chat);
		m.setBody(Msg.toJson(new Msg("" + me, Base64.encodeToString("AMR-back".getBytes(), Base64.NO_WRAP), TimeUtil.getTime(System.currentTimeMillis()), 0, 501, 0, "2", "back.amr", "", 0)));
		phone.sendPacket(m);
		waitFor(() -> shown(chat, "2''") != null);
		String path = new Storage().filePath() + "/back.amr";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
		View row = shown(chat, "2''");
		for (; !(row.getParent() instanceof AdapterView); row = (View) row.getParent()) {
		}
		row.findViewById(R.id.textView2).performClick();
		Field player = ChatMediaPlayer.class.getDeclaredField("mPlayer");
		player.setAccessible(true);
		assertTrue(((MediaPlayer) player.get(ChatMediaPlayer.getInstace())).isPlaying());
		phone.disconnect();
	}

	/** J31: the "客服" row opens the chat with user 2; the customer service answers from its client. */
	@Test
	public void customerService() throws Exception {
		int me = AppServer.start().addUser("13731000001", "pass1234", "张三", "云片科技");
		XMPPConnection service = phone(2);
		PacketCollector got = service.createPacketCollector(new PacketTypeFilter(Message.class));
		Activity main = login(StartApp.toLogin(), "13731000001");
		Activity chat = open(clickRow(conversations(main), "客服"), ChatDetailsActivity.class);
		send(chat, "怎么交换名片");
		assertEquals("怎么交换名片", next(got).getMsg());
		reply(service, 2, me, "点雷达即可");
		waitFor(() -> shown(chat, "点雷达即可") != null);
		service.disconnect();
	}

	/** J32: a friend made while away is added to the roster by the sync at the next login; a message sent while logged out arrives with its sent time. */
	@Test
	public void rosterAndOfflineMessages() throws Exception {
		AppServer server = AppServer.start();
		int me = server.addUser("13732000001", "pass1234", "张三", "云片科技");
		int friend = server.addUser("13732000002", "pass1234", "王五", "云片物流");
		int other = server.addUser("13732000003", "pass1234", "赵六", "云片传媒");
		FriendCalls.makeFriends("13732000001", "13732000002");
		Activity login = logout(login(StartApp.toLogin(), "13732000001"));
		FriendCalls.makeFriends("13732000001", "13732000003");
		XMPPConnection phone = phone(friend);
		reply(phone, friend, me, "离线时发的");
		Thread.sleep(1500);
		long back = System.currentTimeMillis();
		login(login, "13732000001");
		waitFor(() -> stored(friend, "离线时发的").size() == 1);
		assertTrue(stored(friend, "离线时发的").get(0) < back - 1000);
		waitFor(() -> XmppManager.getInstance().getConnection().getRoster().getEntry(other + "@localhost") != null);
		phone.disconnect();
	}

	/** The dates of the stored messages from the peer with this text. */
	private static List<Long> stored(int peer, String text) {
		List<Long> dates = new ArrayList<Long>();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ChatProvider.CONTENT_URI, null,
				"other_jid = ? AND from_me = 0 AND message LIKE ?", new String[] {"" + peer, "%" + text + "%"}, null)) {
			while (c.moveToNext()) {
				dates.add(c.getLong(c.getColumnIndex("date")));
			}
		}
		return dates;
	}

	/** The send state (read column) of my message with this text: 0 waiting, 1 sent. */
	private static int sendState(String text) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ChatProvider.CONTENT_URI, null,
				"from_me = 1 AND message LIKE ?", new String[] {"%" + text + "%"}, null)) {
			return c.moveToFirst() ? c.getInt(c.getColumnIndex("read")) : -1;
		}
	}

	/** The Message tab's conversation list, laid out. */
	private static Activity conversations(Activity main) {
		click(main, R.id.rlMessage);
		ShadowLooper.idleMainLooper();
		for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
			if (f instanceof ConversationFragment) {
				View list = f.getView().findViewById(R.id.list);
				list.measure(0, 0);
				list.layout(0, 0, 720, 4000);
			}
		}
		return main;
	}
}
