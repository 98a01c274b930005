package com.valnetec.yunpian.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.activity.mine.MyFriendsActivity;
import com.valnetec.yunpian.app.contentprovider.ChatProvider;
import com.valnetec.yunpian.app.contentprovider.NewFriendsProvider;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.entity.chat.Msg;
import com.valnetec.yunpian.app.message_channel.MsgChannel;
import com.valnetec.yunpian.app.message_channel.xmpp.XmppManager;
import com.valnetec.yunpian.app.say_say.details_page.chat.ChatDetailsActivity;
import com.valnetec.yunpian.app.sync.RemoteSyncService;
import com.valnetec.yunpian.app.tim.ui.ConversationFragment;
import com.valnetec.yunpian.app.util.ConfigUtil;
import com.valnetec.yunpian.app.util.storage.Storage;
import com.valnetec.yunpian.app.xmpp.ui.view.ChatMediaPlayer;
import com.valnetec.yunpian.app.xmpp.ui.view.RecordButton;
import com.valnetec.yunpian.app.xmpp.util.TimeUtil;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import localserver.AppServer;
import localserver.FriendCalls;

import static com.valnetec.yunpian.app.StartApp.find;
import static com.valnetec.yunpian.app.StartApp.open;
import static com.valnetec.yunpian.app.StartApp.click;
import static com.valnetec.yunpian.app.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat jobs over XMPP (prosody, started by .ci/prosody.sh) and the file server replacement, each from the program's
 * start; the other party is a second XMPP client, standing in for the other phone.
 */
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

	/** Logs in and waits until the XMPP session is up and its card sync has stored my card. */
	private static Activity login(Activity login, String mobile) throws Exception {
		Activity top = StartApp.logIn(login, mobile);
		int me = YunPianApplication.getApplication().getAccount().getUserId();
		waitFor(() -> XmppManager.getInstance().getConnection().isAuthenticated() && Card.getOneCardByOwnerId("" + me) != null);
		return top;
	}

	/** Me and a friend; returns our uids. */
	private static int[] friends(String me, String friend) throws Exception {
		AppServer server = AppServer.start();
		int[] uids = {server.addUser(me, "pass1234", "张三", "云片科技"), server.addUser(friend, "pass1234", "王五", "云片物流")};
		FriendCalls.makeFriends(me, friend);
		return uids;
	}

	/** The next message the other phone receives, while the program runs. */
	private static Msg next(PacketCollector got) throws Exception {
		Message[] m = new Message[1];
		waitFor(() -> m[0] != null || (m[0] = (Message) got.pollResult()) != null);
		return Msg.analyseMsgBody(m[0].getBody());
	}

	/** A message from the other phone in the app's format. */
	private static void say(XMPPConnection phone, int to, Msg msg) {
		Message m = new Message(ConfigUtil.getXmppJid(to), Message.Type.chat);
		m.setBody(Msg.toJson(msg));
		phone.sendPacket(m);
	}

	private static Msg text(int to, String text) {
		return new Msg("" + to, text, TimeUtil.getTime(System.currentTimeMillis()), 0, 0);
	}

	private static Activity chatFromCard(Activity main) throws Exception {
		Activity card = open(clickRow(open(click(click(main, R.id.rlMyself), R.id.rlMyContacts), MyFriendsActivity.class), "王五"), CardDetailActivity.class);
		waitFor(() -> card.findViewById(R.id.btnOper).isShown());
		return open(click(card, R.id.btnOper), ChatDetailsActivity.class);
	}

	/** The view of the list showing the text, once laid out. */
	private static View shown(Activity a, int list, String text) {
		View v = a.findViewById(list);
		v.measure(0, 0);
		v.layout(0, 0, 720, 4000);
		return find(v, text);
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

	/** A column of the stored chat messages that match. */
	private static List<Long> chats(String column, String where, String... args) {
		List<Long> out = new ArrayList<Long>();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ChatProvider.CONTENT_URI, null, where, args, null)) {
			while (c.moveToNext()) {
				out.add(c.getLong(c.getColumnIndex(column)));
			}
		}
		return out;
	}

	/** The Message tab, its conversation list laid out. */
	private static Activity conversations(Activity main) {
		click(main, R.id.rlMessage);
		ShadowLooper.idleMainLooper();
		for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
			if (f instanceof ConversationFragment) {
				shown(f.getActivity(), R.id.list, "");
			}
		}
		return main;
	}

	/**
	 * From the friend's card, text with an emoji reaches the friend's phone; the reply shows, is stored and
	 * notified; a message sent while the session is down waits unsent and goes once it is back; the friend's
	 * conversation row opens the same chat.
	 */
	@Test
	public void chatWithFriend() throws Exception {
		int[] uid = friends("13730000001", "13730000002");
		XMPPConnection phone = phone(uid[1]);
		PacketCollector got = phone.createPacketCollector(new PacketTypeFilter(Message.class));
		Activity main = login(StartApp.toLogin(), "13730000001");
		Activity chat = chatFromCard(main);
		send(chat, "你好[微笑]");
		assertEquals("你好[微笑]", next(got).getMsg());
		say(phone, uid[0], text(uid[0], "收到了"));
		waitFor(() -> shown(chat, R.id.lv_msg, "收到了") != null);
		assertEquals(1, chats("date", "other_jid = ? AND from_me = 0 AND message LIKE '%收到了%'", "" + uid[1]).size());
		// the server ends the session
		XmppManager.getInstance().getConnection().disconnect();
		send(chat, "断线时发的");
		assertEquals(0, (long) chats("read", "from_me = 1 AND message LIKE '%断线时发的%'").get(0));
		assertEquals("断线时发的", next(got).getMsg());
		waitFor(() -> chats("read", "from_me = 1 AND message LIKE '%断线时发的%'").get(0) == 1);
		// a draft left in the box comes back when the chat opens again
		((EditText) chat.findViewById(R.id.et_text_input)).setText("草稿");
		chat.onBackPressed();
		say(phone, uid[0], text(uid[0], "在吗"));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getNotification(uid[1]) != null && "在吗".equals(shadowOf(shadowOf(nm).getNotification(uid[1])).getContentText().toString()));
		TIMTextElem e = new TIMTextElem();
		e.setText("在吗");
		TIMMessage t = new TIMMessage();
		t.addElement(e);
		TIMManager.getInstance().receiveMessage(TIMConversationType.C2C, String.valueOf(uid[1]), t);
		waitFor(() -> find(conversations(main).getWindow().getDecorView(), "王五") != null);
		Activity again = open(clickRow(main, "王五"), ChatDetailsActivity.class);
		waitFor(() -> shown(again, R.id.lv_msg, "在吗") != null && shown(again, R.id.lv_msg, "收到了") != null);
		assertEquals("草稿", ((EditText) again.findViewById(R.id.et_text_input)).getText().toString());
		phone.disconnect();
	}

	/**
	 * A picture goes up to the file server and its URL to the friend's phone, the friend's picture is downloaded;
	 * a voice recorded with the button goes out in the body, the friend's voice shows its length and plays.
	 */
	@Test
	public void pictureAndVoice() throws Exception {
		int[] uid = friends("13730000011", "13730000012");
		XMPPConnection phone = phone(uid[1]);
		PacketCollector got = phone.createPacketCollector(new PacketTypeFilter(Message.class));
		Activity chat = chatFromCard(login(StartApp.toLogin(), "13730000011"));
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		try (FileOutputStream o = new FileOutputStream(picture)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		click(click(chat, R.id.b_more), R.id.iv_send_picture);
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Msg sent = next(got);
		assertEquals(502, sent.getType());
		assertEquals(200, ((HttpURLConnection) new URL(sent.getFilePath()).openConnection()).getResponseCode());
		say(phone, uid[0], new Msg("" + uid[0], "[图片]", "", 0, 502, 0, "", "back.jpg", sent.getFilePath(), 0));
		waitFor(() -> new File(new Storage().filePath(), "back.jpg").length() > 0);

		RecordButton record = (RecordButton) click(chat, R.id.ib_switch_voice).findViewById(R.id.rb_voice);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Field file = RecordButton.class.getDeclaredField("mFile");
		file.setAccessible(true);
		Files.write(Paths.get((String) file.get(record)), "AMR-voice".getBytes()); // the microphone
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		record.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 5, 5, 0));
		sent = next(got);
		assertEquals(501, sent.getType());
		assertEquals("3", sent.getTime());
		assertTrue(Msg.toJson(sent).contains("\"date\":\"" + TimeUtil.getTime(System.currentTimeMillis()).substring(0, 10))); // today
		assertEquals("AMR-voice", new String(Base64.decode(sent.getMsg(), Base64.DEFAULT)));
		say(phone, uid[0], new Msg("" + uid[0], Base64.encodeToString("AMR".getBytes(), 0), "", 0, 501, 0, "2", "back.amr", "", 0));
		waitFor(() -> shown(chat, R.id.lv_msg, "2''") != null);
		assertEquals("AMR", new String(Files.readAllBytes(Paths.get(new Storage().filePath(), "back.amr"))));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new Storage().filePath() + "/back.amr"), new ShadowMediaPlayer.MediaInfo(2000, 0));
		View row = shown(chat, R.id.lv_msg, "2''");
		for (; !(row.getParent() instanceof AdapterView); row = (View) row.getParent()) {
		}
		row.findViewById(R.id.textView2).performClick();
		Field player = ChatMediaPlayer.class.getDeclaredField("mPlayer");
		player.setAccessible(true);
		assertTrue(((MediaPlayer) player.get(ChatMediaPlayer.getInstace())).isPlaying());
		phone.disconnect();
	}

	/** The "客服" row opens the chat with user 2; the customer service answers from its client. */
	@Test
	public void customerService() throws Exception {
		int me = AppServer.start().addUser("13731000001", "pass1234", "张三", "云片科技");
		XMPPConnection service = phone(2);
		PacketCollector got = service.createPacketCollector(new PacketTypeFilter(Message.class));
		Activity chat = open(clickRow(conversations(login(StartApp.toLogin(), "13731000001")), "客服"), ChatDetailsActivity.class);
		send(chat, "怎么交换名片");
		assertEquals("怎么交换名片", next(got).getMsg());
		say(service, me, text(me, "点雷达即可"));
		waitFor(() -> shown(chat, R.id.lv_msg, "点雷达即可") != null);
		service.disconnect();
	}

	/** The peers of the new friends the card sync stored for me (the older new-friends store). */
	private static List<Long> newFriends(int me) {
		List<Long> out = new ArrayList<Long>();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(NewFriendsProvider.SYNC_CONTENT_URI,
				new String[] {"peer_user_id"}, "myself_user_id = ?", new String[] {"" + me}, null)) {
			while (c.moveToNext()) {
				out.add(c.getLong(0));
			}
		}
		return out;
	}

	/** A friend made while I am logged out is stored by the new-friend sync the next login runs, once however often it runs. */
	@Test
	public void newFriendSynced() throws Exception {
		int[] uid = friends("13733000001", "13733000002");
		int other = AppServer.start().addUser("13733000003", "pass1234", "赵六", "云片传媒");
		Activity main = login(StartApp.toLogin(), "13733000001");
		Activity login = StartApp.logOut(main);
		FriendCalls.makeFriends("13733000001", "13733000003");
		login(login, "13733000001");
		waitFor(() -> newFriends(uid[0]).contains((long) other));
		RemoteSyncService.startActionSync(RuntimeEnvironment.getApplication());
		StartApp.runServices();
		assertEquals(1, Collections.frequency(newFriends(uid[0]), (long) other));
	}

	/** A friend made while away goes into the roster with the sync at the next login; a message sent meanwhile arrives with its sent time. */
	@Test
	public void rosterAndOfflineMessages() throws Exception {
		int[] uid = friends("13732000001", "13732000002");
		int other = AppServer.start().addUser("13732000003", "pass1234", "赵六", "云片传媒");
		Activity main = login(StartApp.toLogin(), "13732000001");
		Activity login = StartApp.logOut(main);
		waitFor(() -> !XmppManager.getInstance().getConnection().isAuthenticated());
		FriendCalls.makeFriends("13732000001", "13732000003");
		XMPPConnection phone = phone(uid[1]);
		say(phone, uid[0], text(uid[0], "离线时发的"));
		Thread.sleep(1500);
		long back = System.currentTimeMillis();
		login(login, "13732000001");
		String where = "other_jid = ? AND from_me = 0 AND message LIKE '%离线时发的%'";
		waitFor(() -> chats("date", where, "" + uid[1]).size() == 1);
		assertTrue(chats("date", where, "" + uid[1]).get(0) < back - 1000);
		waitFor(() -> XmppManager.getInstance().getConnection().getRoster().getEntry(other + "@localhost") != null);
		phone.disconnect();
	}
}
