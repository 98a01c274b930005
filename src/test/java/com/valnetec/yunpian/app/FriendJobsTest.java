package com.valnetec.yunpian.app;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetec.yunpian.app.activity.FriendGroupDetailActivity;
import com.valnetec.yunpian.app.activity.FriendGroupManagerActivity;
import com.valnetec.yunpian.app.activity.InteractActivity;
import com.valnetec.yunpian.app.activity.InteractEditActivity;
import com.valnetec.yunpian.app.activity.SearchFriendActivity;
import com.valnetec.yunpian.app.activity.cardexchange.AddFriendRequestActivity;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.activity.group.GroupListActivity;
import com.valnetec.yunpian.app.activity.group.GroupPersonnelListActivity;
import com.valnetec.yunpian.app.activity.mine.AddFriendsActivity;
import com.valnetec.yunpian.app.activity.mine.GlanceMeActivity;
import com.valnetec.yunpian.app.activity.mine.MyFriendsActivity;
import com.valnetec.yunpian.app.controller.FriendManager;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.database.DatabaseHelper;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshListView;
import com.valnetec.yunpian.app.network2.MagicCubeRequest;
import com.valnetec.yunpian.app.say_say.details_page.chat.ChatDetailsActivity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.simple.eventbus.EventBus;

import localserver.AppServer;
import localserver.FriendCalls;

import static com.valnetec.yunpian.app.StartApp.waitForText;
import static com.valnetec.yunpian.app.StartApp.find;
import static com.valnetec.yunpian.app.StartApp.click;
import static com.valnetec.yunpian.app.StartApp.waitFor;
import static com.valnetec.yunpian.app.StartApp.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The friends and cards jobs against the server replacement, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {

	/** Taps the row showing the text: its own click listener, else the list's item click. */
	private static Activity clickText(Activity a, String text) {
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

	private static final List<Activity> sOpened = new ArrayList<Activity>();

	private static Activity open(Activity top, Class<?> screen) throws Exception {
		top = StartApp.open(top, screen);
		sOpened.add(top);
		return top;
	}

	/**
	 * The screens of a test stay alive, their event handlers (tags are shared) must not answer the next test's events;
	 * the database singleton outlives the test's files, the next test must not see these friends.
	 */
	@After
	public void closeTest() throws Exception {
		for (Activity a : sOpened) {
			EventBus.getDefault().unregister(a);
		}
		sOpened.clear();
		Field db = DatabaseHelper.class.getDeclaredField("mInstance");
		db.setAccessible(true);
		DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).close();
		db.set(null, null);
	}

	private static Activity login(Activity login, String mobile) throws Exception {
		return open(StartApp.logIn(login, mobile), MainActivity.class);
	}

	/** Me (张三) and the other user (王五, 云片物流), friends when asked, then with a second friend (李四); returns the other's uid. */
	private static int users(String mobile, String other, boolean friends) throws Exception {
		AppServer server = AppServer.start();
		server.addUser(mobile, "pass1234", "张三", "云片科技");
		int uid = server.addUser(other, "pass1234", "王五", "云片物流");
		if (friends) {
			FriendCalls.makeFriends(mobile, other);
			server.addUser(other + "3", "pass1234", "李四", "云片商贸");
			FriendCalls.makeFriends(mobile, other + "3");
		}
		return uid;
	}

	private static Activity home(String mobile) throws Exception {
		return login(StartApp.toLogin(), mobile);
	}

	/** Me tab, my contacts, with the friend listed. */
	private static Activity myContacts(String mobile, String friend) throws Exception {
		users(mobile, friend, true);
		Activity top = open(click(click(home(mobile), R.id.rlMyself), R.id.rlMyContacts), MyFriendsActivity.class);
		waitForText(top, "王五");
		return top;
	}

	/** 张三 viewed my card (王五) and logged out; I log in and open his card from who viewed me: a stranger's card. */
	private static Activity strangersCard(String mobile, String stranger) throws Exception {
		AppServer server = AppServer.start();
		int uid = users(stranger, mobile, false);
		Activity main = home(stranger);
		int size = server.log().size();
		MagicCubeRequest.add_glance_record(uid, YunPianApplication.getApplication().getAccount().getUserId());
		waitFor(() -> server.log().subList(size, server.log().size()).contains("mine/add_glance_record"));
		Activity top = open(click(click(relogin(main, mobile), R.id.rlMyself), R.id.rlGlanceMe), GlanceMeActivity.class);
		waitForText(top, "张三");
		return open(clickText(top, "张三"), CardDetailActivity.class);
	}

	/** Logs out from Me > my account and logs in as the user given. */
	private static Activity relogin(Activity main, String mobile) throws Exception {
		return login(StartApp.logOut(main), mobile);
	}

	private static String bottomButton(Activity card) throws Exception {
		TextView b = (TextView) card.findViewById(R.id.btnOper);
		waitFor(() -> b.isShown() && b.getText().length() > 0);
		return b.getText().toString();
	}

	/** My contacts lists the friends the server holds, both of them, after the friend sync. */
	@Test
	public void myContactsListsFriends() throws Exception {
		Activity top = myContacts("13717000011", "13717000012");
		assertTrue(StartApp.texts(top.getWindow().getDecorView()).containsAll(Arrays.asList("云片物流", "李四", "13717000012")));
	}

	/** My contacts, closed with back, is left alone when the messages tab loads the friend list. */
	@Test
	public void closedContactsLeftAlone() throws Exception {
		users("13717000111", "13717000112", true);
		Activity main = home("13717000111");
		Activity contacts = open(click(click(main, R.id.rlMyself), R.id.rlMyContacts), MyFriendsActivity.class);
		waitForText(contacts, "王五");
		contacts.onBackPressed();
		follow(contacts);
		assertTrue(contacts.isDestroyed());
		follow(click(main, R.id.rlMessage));
	}

	/** A friend's card, opened from my contacts, shows the card from the server and offers chat. */
	@Test
	public void friendsCardOffersChat() throws Exception {
		AppServer server = AppServer.start();
		int size = server.log().size();
		Activity card = open(clickText(myContacts("13717000021", "13717000022"), "王五"), CardDetailActivity.class);
		assertEquals("发消息", bottomButton(card));
		assertTrue(server.log().subList(size, server.log().size()).contains("friend/get_friend"));
		assertTrue(StartApp.texts(card.getWindow().getDecorView()).contains("云片物流"));
	}

	/** A face picked in a friend's chat goes into the input as its picture, and the sent message's row shows it so too. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void chatFaceInserted() throws Exception {
		int friend = users("13717000091", "13717000092", true);
		Activity main = login(StartApp.toLogin(), "13717000091");
		Activity top = open(click(click(main, R.id.rlMyself), R.id.rlMyContacts), MyFriendsActivity.class);
		waitForText(top, "王五");
		Activity card = open(clickText(top, "王五"), CardDetailActivity.class);
		bottomButton(card);
		// the XMPP sign-in starts the card sync, which stores the cards the chat screen reads
		waitFor(() -> Card.getOneCardByOwnerId("" + friend) != null);
		Activity chat = open(click(card, R.id.btnOper), ChatDetailsActivity.class);
		click(chat, R.id.ib_face_select);
		ShadowLooper.idleMainLooper();
		GridView faces = (GridView) ((ViewGroup) chat.findViewById(R.id.vp_face_pager)).getChildAt(0);
		faces.performItemClick(null, 0, 0);
		Spanned input = ((EditText) chat.findViewById(R.id.et_text_input)).getText();
		assertEquals("[f000]", input.toString());
		assertEquals(1, input.getSpans(0, input.length(), ImageSpan.class).length);
		View list = click(chat, R.id.b_send).findViewById(R.id.lv_msg);
		waitFor(() -> {
			list.measure(0, 0);
			list.layout(0, 0, 720, 4000);
			return find(list, "[f000]") != null;
		});
		Spanned row = (Spanned) ((TextView) find(list, "[f000]")).getText();
		assertEquals(1, row.getSpans(0, row.length(), ImageSpan.class).length);
		// the delete cell takes one character off a text that ends in "]" and holds no face
		EditText text = (EditText) chat.findViewById(R.id.et_text_input);
		text.setText("ab]");
		text.setSelection(3);
		faces.performItemClick(null, 20, 0);
		assertEquals("ab", text.getText().toString());
	}

	/** A stranger's card records my visit and offers to send my card. */
	@Test
	public void strangersCardOffersSendingMyCard() throws Exception {
		AppServer server = AppServer.start();
		int size = server.log().size();
		assertEquals("递送名片", bottomButton(strangersCard("13717000031", "13717000032")));
		// the viewer's record, then the card screen's
		assertEquals(2, Collections.frequency(server.log().subList(size, server.log().size()), "mine/add_glance_record"));
		assertTrue(server.log().subList(size, server.log().size()).contains("friend/get_friend"));
	}

	/** A friend removed from the card's more menu is gone for both, on the server too: after a new login neither lists the other. */
	@Test
	public void removedFriendStaysRemoved() throws Exception {
		Activity card = open(clickText(myContacts("13717000101", "13717000102"), "王五"), CardDetailActivity.class);
		bottomButton(card);
		click(card, R.id.ivRightBtn);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llRemoveFriend).performClick();
		Activity main = relogin(open(card, MainActivity.class), "13717000101");
		Activity top = open(click(click(main, R.id.rlMyself), R.id.rlMyContacts), MyFriendsActivity.class);
		waitForText(top, "李四");
		assertFalse(StartApp.texts(top.getWindow().getDecorView()).contains("王五"));
		JsonObject other = StartApp.call("c=auth&m=login&username=13717000102&password=" + AppServer.md5("pass1234"));
		other = StartApp.call("c=friend&m=get_friend_list&eid=" + other.get("eid").getAsString() + "&token=" + other.get("token").getAsString());
		assertEquals(0, other.getAsJsonArray("added").size());
	}

	/** A removal the server refuses, as the friend removed me first, keeps the friend here and the card open. */
	@Test
	public void refusedRemovalKeepsFriend() throws Exception {
		Activity card = open(clickText(myContacts("13717000121", "13717000122"), "王五"), CardDetailActivity.class);
		bottomButton(card);
		int me = YunPianApplication.getApplication().getAccount().getUserId();
		JsonObject other = StartApp.call("c=auth&m=login&username=13717000122&password=" + AppServer.md5("pass1234"));
		StartApp.call("c=friend&m=remove_friend&user_id=" + me + "&eid=" + other.get("eid").getAsString() + "&token=" + other.get("token").getAsString());
		click(card, R.id.ivRightBtn);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llRemoveFriend).performClick();
		waitFor(() -> "网络无响应，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(card, follow(card));
		assertNotNull(FriendManager.getLocalFriendSync(other.get("uid").getAsInt()));
	}

	/** Searching my contacts finds the friend by name and opens the card. */
	@Test
	public void searchMyContacts() throws Exception {
		Activity top = open(click(myContacts("13717000041", "13717000042"), R.id.search_layout), SearchFriendActivity.class);
		((EditText) top.findViewById(R.id.et_search)).setText("王");
		waitForText(top, "王五");
		assertEquals("发消息", bottomButton(open(clickText(top, "王五"), CardDetailActivity.class)));
	}

	/** Send my card from a stranger's card: the request reaches the server, a toast shows, the screen closes. */
	@Test
	public void sendFriendRequest() throws Exception {
		Activity card = strangersCard("13717000051", "13717000052");
		bottomButton(card);
		Activity top = open(click(card, R.id.btnOper), AddFriendRequestActivity.class);
		((EditText) top.findViewById(R.id.etEditContent)).setText("我是王五");
		click(top, R.id.tvRightBtn);
		waitFor(() -> "添加好友请求发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(top.isFinishing());
		assertEquals(Arrays.asList("张三:我是王五"), FriendCalls.requestsFrom("13717000051"));
	}

	/** A custom group is created from the group manager, then renamed and deleted from its screen. */
	@Test
	public void customGroupsCreateRenameDelete() throws Exception {
		Activity top = open(click(myContacts("13717000061", "13717000062"), R.id.ivRightBtn), AddFriendsActivity.class);
		top = open(click(top, R.id.rlMyGroupContainer), FriendGroupManagerActivity.class);
		clickText(top, "创建分组");
		groupName("客户");
		waitForText(top, "客户");
		top = open(clickText(top, "客户"), FriendGroupDetailActivity.class);
		click(top, R.id.ivRightBtn);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rename).performClick();
		groupName("大客户");
		waitFor(() -> FriendCalls.groups("13717000061").equals(Arrays.asList("大客户")));
		click(top, R.id.ivRightBtn);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_group).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confim).performClick();
		waitFor(() -> FriendCalls.groups("13717000061").isEmpty());
	}

	/** Types the name into the group name dialog and confirms. */
	private static void groupName(String name) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.etInputGroupName)).setText(name);
		d.findViewById(R.id.btnConfirm).performClick();
	}

	/** My business circles lists the circles the server holds me in; a circle lists its members. */
	@Test
	public void businessCirclesListed() throws Exception {
		users("13717000071", "13717000072", false);
		FriendCalls.addCircle("云片商圈", "做名片的商友", "13717000071", "13717000072");
		FriendCalls.addCircle("物流商圈", "跑物流的商友", "13717000072");
		Activity top = open(click(click(home("13717000071"), R.id.rlMyself), R.id.rlMyLayer), GroupListActivity.class);
		waitForText(top, "云片商圈");
		assertTrue(StartApp.texts(top.getWindow().getDecorView()).contains("做名片的商友"));
		assertFalse(StartApp.texts(top.getWindow().getDecorView()).contains("物流商圈"));
		Activity members = open(clickText(top, "云片商圈"), GroupPersonnelListActivity.class);
		waitForText(members, "王五");
		// a tap on the list's header row opens no member
		ListView list = ((PullToRefreshListView) members.findViewById(android.R.id.list)).getRefreshableView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertSame(members, follow(members));
	}

	/** A friend's interaction notes come from the server, and a note added here is pushed to it. */
	@Test
	public void interactionNotesPullAndPush() throws Exception {
		users("13717000081", "13717000082", true);
		FriendCalls.addNote("13717000081", "13717000082", "上周一起吃饭");
		Activity top = open(click(click(home("13717000081"), R.id.rlMyself), R.id.rlMyContacts), MyFriendsActivity.class);
		waitForText(top, "王五");
		Activity card = open(clickText(top, "王五"), CardDetailActivity.class);
		bottomButton(card);
		click(card, R.id.ivRightBtn);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llTImeAxis).performClick();
		Activity notes = open(card, InteractActivity.class);
		waitForText(notes, "上周一起吃饭");
		Activity edit = open(click(notes, R.id.iv_add_interact), InteractEditActivity.class);
		((EditText) edit.findViewById(R.id.et_edit_interact)).setText("约了下周见面");
		shadowOf(edit).clickMenuItem(R.id.menu_save);
		shadowOf(notes).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
		waitFor(() -> FriendCalls.notes("13717000081").equals(Arrays.asList("上周一起吃饭", "约了下周见面")));
		waitForText(notes, "约了下周见面");
	}
}
