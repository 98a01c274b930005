/*
 * Part of the app-server replacement (see AppServer): the calls of the IM side (friend requests that arrive as IM custom messages).
 * The back end's IM account "yyadmin" sends them through the Tencent IM stand-in to the device where the target is signed in:
 * 1001 = a request (body: the NewFriend JSON; FriendCalls stores the request and hands it here), 1002 = the reply to the requester ({"uid":..,"result":0}).
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class MessageCalls {
	/** Friend requests: _id, uid (target), from_uid, word, source, name, avatar, company, position, sex, status. */
	private static final List<JsonObject> sRequests = new ArrayList<JsonObject>();
	private static int sNextId = 1;

	/** Answers the call, or returns null when it is not one of this area's. */
	static JsonObject dispatch(AppServer server, String call, AppServer.Account a, JsonObject in) {
		switch (call) {
			case "friendship/pull_new_friend": {
				JsonArray list = new JsonArray();
				for (JsonObject r : sRequests) {
					if (r.get("uid").getAsInt() == a.uid) {
						list.add(r);
					}
				}
				JsonObject out = AppServer.result(AppServer.OK, null);
				out.add("new_friend_array", list);
				return out;
			}
			case "friendship/reply_friend_request":
			case "friendship/ack_add_friend_proc":
			case "friendship/ack_get_friend_info":
				return AppServer.result(AppServer.OK, null);
			case "friendship/add_friend_proc": {
				JsonObject r = request(a, AppServer.str(in, "_id"));
				if (r == null) {
					return AppServer.result(1, "请求不存在");
				}
				int from = r.get("from_uid").getAsInt();
				r.addProperty("status", 2);
				try {
					FriendCalls.makeFriends(a.mobile, server.mById.get(from).mobile);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("uid", a.uid);
				reply.addProperty("result", 0);
				send(from, 1002, reply.toString());
				JsonObject out = AppServer.result(AppServer.OK, null);
				out.add("friend", friend(server, a, from));
				return out;
			}
			case "friendship/get_friend_info": {
				JsonObject f = friend(server, a, Integer.parseInt(AppServer.str(in, "target_uid")));
				if (f.get("category").getAsInt() == 0) {
					return AppServer.result(1, "不是好友");
				}
				JsonObject out = AppServer.result(AppServer.OK, null);
				out.add("friend", f);
				return out;
			}
			default:
				return null;
		}
	}

	/** A friend request stored by FriendCalls: the back end keeps it for the target and sends it as 1001 over IM. */
	static void requestSent(AppServer server, AppServer.Account a, JsonObject in) {
		AppServer.Account target = server.mById.get(Integer.valueOf(AppServer.str(in, "target_uid")));
		if (target == null) {
			return;
		}
		JsonObject r = new JsonObject();
		r.addProperty("_id", sNextId++);
		r.addProperty("uid", target.uid);
		r.addProperty("from_uid", a.uid);
		r.addProperty("word", AppServer.str(in, "word"));
		r.addProperty("source", AppServer.str(in, "source_type"));
		r.addProperty("location", "");
		for (String k : new String[] {"name", "avatar", "sort_key", "company", "position"}) {
			r.addProperty(k, a.user.has(k) ? AppServer.str(a.user, k) : "");
		}
		r.addProperty("sex", a.user.has("sex") ? a.user.get("sex").getAsInt() : 0);
		r.addProperty("status", 0);
		sRequests.add(r);
		send(target.uid, 1001, r.toString());
	}

	private static JsonObject request(AppServer.Account a, String id) {
		for (JsonObject r : sRequests) {
			if (r.get("_id").getAsString().equals(id) && r.get("uid").getAsInt() == a.uid) {
				return r;
			}
		}
		return null;
	}

	/** The Friend JSON (FriendCalls' friend/get_friend) of the other user as the account holds it. */
	private static JsonObject friend(AppServer server, AppServer.Account a, int other) {
		JsonObject q = new JsonObject();
		q.addProperty("target_user_id", other);
		return FriendCalls.dispatch(server, "friend/get_friend", a, q).getAsJsonObject("friend");
	}

	/** The back end's IM account sends a custom message; the stand-in delivers it where the user is signed in. */
	private static void send(int uid, int type, String body) {
		if (!TIMManager.getInstance().getLoginUser().equals(String.valueOf(uid))) {
			return;
		}
		JsonObject custom = new JsonObject();
		custom.addProperty("type", type);
		custom.addProperty("body", body);
		TIMCustomElem e = new TIMCustomElem();
		e.setData(custom.toString().getBytes(StandardCharsets.UTF_8));
		TIMMessage m = new TIMMessage();
		m.addElement(e);
		TIMManager.getInstance().receiveMessage(TIMConversationType.C2C, "yyadmin", m);
	}
}
