package com.valnetec.yunpian.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.valnetec.yunpian.app.activity.AddNewFriendToGroupActivity;
import com.valnetec.yunpian.app.activity.newfriends.NewFriendActivity;
import com.valnetec.yunpian.app.controller.FriendManager;
import com.valnetec.yunpian.app.network2.NewFriendRequest;
import com.valnetec.yunpian.app.tim.presentation.event.MessageEvent;
import com.valnetec.yunpian.app.tim.ui.ConversationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import localserver.AppServer;

import static com.valnetec.yunpian.app.StartApp.call;
import static com.valnetec.yunpian.app.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The message jobs against the server replacement and the IM stand-in, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	private static Activity home(String mobile) throws Exception {
		return StartApp.logIn(StartApp.toLogin(), mobile);
	}

	/** Logs the user in on another device; returns the query part that identifies it. */
	private static String otherDevice(String mobile) throws Exception {
		JsonObject r = call("c=auth&m=login&username=" + mobile + "&password=" + AppServer.md5("pass1234"));
		return "eid=" + r.get("eid").getAsString() + "&token=" + r.get("token").getAsString();
	}

	/** The Message tab's conversation list. */
	private static ListView conversations(Activity main) {
		main.findViewById(R.id.rlMessage).performClick();
		ShadowLooper.idleMainLooper();
		for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
			if (f instanceof ConversationFragment) {
				return (ListView) f.getView().findViewById(R.id.list);
			}
		}
		throw new AssertionError("no conversation fragment");
	}

	private static int row(ListView list, String text) {
		ShadowLooper.idleMainLooper();
		list.measure(0, 0);
		list.layout(0, 0, 720, 4000);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (StartApp.texts(list.getChildAt(i)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** After login the app gets its IM signature and signs in to the IM service as the user. */
	@Test
	public void imSignInAfterLogin() throws Exception {
		AppServer server = AppServer.start();
		int uid = server.addUser("13800000291", "pass1234", "张三", "云片科技");
		home("13800000291");
		waitFor(() -> String.valueOf(uid).equals(TIMManager.getInstance().getLoginUser()));
		assertTrue(server.log().contains("txim/signature"));
	}

	/** Once the peer accepted the request (IM reply 1002), the peer's messages show as a row with its unread count; long press deletes it. */
	@Test
	public void conversationListShowsAndDeletes() throws Exception {
		AppServer server = AppServer.start();
		int me = server.addUser("13800000281", "pass1234", "张三", "云片科技");
		int peer = server.addUser("13800000282", "pass1234", "李四", "云片传媒");
		Activity main = home("13800000281");
		waitFor(() -> String.valueOf(me).equals(TIMManager.getInstance().getLoginUser()));
		NewFriendRequest.addFriendRequest(peer, "t", "你好", 3);
		String b = otherDevice("13800000282");
		waitFor(() -> call("c=friendship&m=pull_new_friend&" + b).getAsJsonArray("new_friend_array").size() == 1);
		String id = call("c=friendship&m=pull_new_friend&" + b).getAsJsonArray("new_friend_array").get(0).getAsJsonObject().get("_id").getAsString();
		assertEquals(0, call("c=friendship&m=add_friend_proc&_id=" + id + "&" + b).get("result_code").getAsInt());
		waitFor(() -> FriendManager.getLocalFriendSync(peer) != null);
		for (String text : new String[] {"在吗", "明天见"}) {
			TIMManager.getInstance().receiveMessage(TIMConversationType.C2C, String.valueOf(peer), message(text));
		}
		ListView list = conversations(main);
		assertTrue(row(list, "客服") >= 0 && row(list, "新朋友") >= 0);
		waitFor(() -> row(list, "李四") >= 0);
		assertTrue(StartApp.texts(list.getChildAt(row(list, "李四"))).contains("2"));
		// a group's message is no friend's and is passed over; a message in two parts shows whole
		TIMManager.getInstance().receiveMessage(TIMConversationType.Group, "@TGS#1", message("大家好"));
		TIMManager.getInstance().receiveMessage(TIMConversationType.C2C, String.valueOf(peer), message("下午", "三点"));
		waitFor(() -> StartApp.texts(list.getChildAt(row(list, "李四"))).contains("下午三点"));
		assertTrue(row(list, "大家好") < 0);
		list.showContextMenuForChild(list.getChildAt(row(list, "李四")));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		menu.getListView().performItemClick(null, 0, 0);
		waitFor(() -> row(list, "李四") < 0);
	}

	private static TIMMessage message(String... texts) {
		TIMMessage m = new TIMMessage();
		for (String text : texts) {
			TIMTextElem e = new TIMTextElem();
			e.setText(text);
			m.addElement(e);
		}
		return m;
	}

	/** A request from another user arrives over IM (1001) in "新朋友"; accepting makes them friends and opens the group choice. */
	@Test
	public void newFriendAccepted() throws Exception {
		AppServer server = AppServer.start();
		int me = server.addUser("13800000251", "pass1234", "张三", "云片科技");
		int other = server.addUser("13800000252", "pass1234", "李四", "云片传媒");
		Activity main = home("13800000251");
		waitFor(() -> String.valueOf(me).equals(TIMManager.getInstance().getLoginUser()));
		call("c=friendship&m=add_friend_request&target_uid=" + me + "&word=hi&source_type=3&" + otherDevice("13800000252"));
		ListView list = conversations(main);
		waitFor(() -> row(list, "新朋友") >= 0 && StartApp.texts(list.getChildAt(row(list, "新朋友"))).contains("1"));
		// turning the phone keeps the list and its loaders working, and the old list stops listening
		int observers = MessageEvent.getInstance().countObservers();
		Activity turned = StartApp.recreate(main);
		assertEquals(observers, MessageEvent.getInstance().countObservers());
		ListView again = conversations(turned);
		waitFor(() -> row(again, "新朋友") >= 0);
		again.performItemClick(again.getChildAt(row(again, "新朋友")), row(again, "新朋友"), 0);
		Activity top = StartApp.recreate(StartApp.await(turned, NewFriendActivity.class));
		ListView requests = (ListView) top.findViewById(R.id.ic_new_friend_list);
		waitFor(() -> row(requests, "李四") >= 0);
		requests.getChildAt(row(requests, "李四")).findViewById(R.id.btnRcvCard).performClick();
		assertEquals(AddNewFriendToGroupActivity.class, StartApp.await(top, AddNewFriendToGroupActivity.class).getClass());
		waitFor(() -> server.log().contains("friendship/ack_add_friend_proc"));
		assertTrue(FriendManager.getLocalFriendSync(other) != null);
	}
}
