/*
 * Part of the app-server replacement (see AppServer): the calls of friends, cards, custom groups and circles (friend/*, friendship/*, customgroup/*, group/*, exchange/*, interaction/*, utility/*).
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FriendCalls {
	/** owner uid -> friend uid -> the relation: _id, category, source_type, custom_group, create_timestamp, last_modified */
	private static final Map<Integer, Map<Integer, JsonObject>> sFriends = new LinkedHashMap<Integer, Map<Integer, JsonObject>>();
	/** Friend requests sent: from_uid, target_uid, word, source_type. */
	private static final List<JsonObject> sRequests = new ArrayList<JsonObject>();
	/** Business circles, the one store of the cube and the circle screens: id, name, logo, desp, ads, upper (managers' uids), normal (other members' uids). */
	static final List<JsonObject> sCircles = new ArrayList<JsonObject>();
	/** Interaction notes, entity_id -> the note, every value a string (as the client reads them). */
	private static final Map<String, JsonObject> sNotes = new LinkedHashMap<String, JsonObject>();
	private static long sClock = 1000;
	private static long sMicros;
	private static int sNextGid = 1;
	private static int sNextFriendId = 1;

	/** Makes the two users friends, as the back end does when a request is accepted. */
	public static void makeFriends(String mobile1, String mobile2) throws Exception {
		AppServer server = AppServer.start();
		synchronized (server) {
			AppServer.Account a = server.mUsers.get(mobile1), b = server.mUsers.get(mobile2);
			relate(a.uid, b.uid);
			relate(b.uid, a.uid);
		}
	}

	/** Opens a business circle with these members, as the back end's circle admin would. */
	public static void addCircle(String name, String desp, String... mobiles) throws Exception {
		AppServer server = AppServer.start();
		synchronized (server) {
			JsonObject c = new JsonObject();
			c.addProperty("name", name);
			c.addProperty("desp", desp);
			c.add("normal", new com.google.gson.Gson().toJsonTree(mobiles));
			storeCircle(server, c);
		}
	}

	/** Stores the circle (name, desp, optional logo and ads, upper and normal as mobiles) with a new id and members' uids. */
	static void storeCircle(AppServer server, JsonObject c) {
		c.addProperty("id", String.valueOf(301 + sCircles.size()));
		for (String k : new String[] {"upper", "normal"}) {
			JsonArray uids = new JsonArray();
			for (com.google.gson.JsonElement m : c.has(k) ? c.getAsJsonArray(k) : new JsonArray()) {
				uids.add(server.mUsers.get(m.getAsString()).uid);
			}
			c.add(k, uids);
		}
		if (!c.has("logo")) {
			c.addProperty("logo", "");
		}
		if (!c.has("ads")) {
			c.add("ads", new JsonArray());
		}
		sCircles.add(c);
		sClock++;
	}

	/** The circle with this id, null when there is none. */
	static JsonObject circle(String id) {
		for (JsonObject c : sCircles) {
			if (AppServer.str(c, "id").equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** The circle's members' uids, managers first. */
	static JsonArray members(JsonObject c) {
		JsonArray all = c.getAsJsonArray("upper").deepCopy();
		all.addAll(c.getAsJsonArray("normal"));
		return all;
	}

	/** A note the user wrote about the other on another phone. */
	public static void addNote(String mobile, String about, String content) throws Exception {
		AppServer server = AppServer.start();
		synchronized (server) {
			JsonObject n = new JsonObject();
			n.addProperty("user_id", server.mUsers.get(mobile).uid);
			n.addProperty("to_user_id", server.mUsers.get(about).uid);
			n.addProperty("content", content);
			n.addProperty("address", "");
			n.addProperty("type", 0);
			n.addProperty("o2o_mode", 0);
			n.addProperty("create_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
			n.addProperty("entity_id", java.util.UUID.randomUUID().toString());
			storeNote(n);
		}
	}

	/** The contents of the notes the user keeps on the server. */
	public static List<String> notes(String mobile) throws Exception {
		AppServer server = AppServer.start();
		List<String> out = new ArrayList<String>();
		synchronized (server) {
			for (JsonObject n : sNotes.values()) {
				if (n.get("user_id").getAsInt() == server.mUsers.get(mobile).uid) {
					out.add(AppServer.str(n, "content"));
				}
			}
		}
		return out;
	}

	/** Stores the note as clean, every value as a string; returns its sync time. */
	private static long storeNote(JsonObject in) {
		JsonObject n = new JsonObject();
		for (Map.Entry<String, com.google.gson.JsonElement> e : in.entrySet()) {
			n.addProperty(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
		}
		n.addProperty("flag", "3");
		n.addProperty("sync_time", String.valueOf(++sClock));
		sNotes.put(AppServer.str(n, "entity_id"), n);
		return sClock;
	}

	/** The user's custom group names. */
	public static List<String> groups(String mobile) throws Exception {
		AppServer server = AppServer.start();
		synchronized (server) {
			return new ArrayList<String>(server.mUsers.get(mobile).groups.values());
		}
	}

	/** The friend requests a user sent, as "target's name:word". */
	public static List<String> requestsFrom(String mobile) throws Exception {
		AppServer server = AppServer.start();
		List<String> out = new ArrayList<String>();
		synchronized (server) {
			for (JsonObject r : sRequests) {
				if (r.get("from_uid").getAsInt() == server.mUsers.get(mobile).uid) {
					out.add(AppServer.str(server.mById.get(r.get("target_uid").getAsInt()).user, "name") + ":" + AppServer.str(r, "word"));
				}
			}
		}
		return out;
	}

	private static void relate(int owner, int friend) {
		JsonObject f = new JsonObject();
		f.addProperty("_id", sNextFriendId++);
		f.addProperty("category", 1);
		f.addProperty("source_type", 3);
		f.addProperty("custom_group", 0);
		f.addProperty("alias", "");
		f.addProperty("create_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		// microseconds, as the app counts them when it has no login time of the server's
		sMicros = Math.max(sMicros + 1, System.currentTimeMillis() * 1000);
		f.addProperty("create_timestamp", sMicros);
		f.addProperty("last_modified", ++sClock);
		friendsOf(owner).put(friend, f);
	}

	static Map<Integer, JsonObject> friendsOf(int uid) {
		if (!sFriends.containsKey(uid)) {
			sFriends.put(uid, new LinkedHashMap<Integer, JsonObject>());
		}
		return sFriends.get(uid);
	}

	/** The Friend JSON of the other user as the owner sees it; category 0 when they are not friends. */
	private static JsonObject friend(AppServer server, int owner, int other) {
		JsonObject rel = friendsOf(owner).get(other);
		JsonObject f = rel == null ? new JsonObject() : rel.deepCopy();
		if (rel == null) {
			f.addProperty("category", 0);
			f.addProperty("alias", "");
			f.addProperty("create_time", "");
		}
		f.addProperty("uid", owner);
		f.addProperty("friend_uid", other);
		JsonObject user = server.mById.get(other).user.deepCopy();
		user.addProperty("holder", owner);
		user.addProperty("friend_num", friendsOf(other).size());
		if (!user.has("sort_key")) {
			user.addProperty("sort_key", AppServer.str(user, "name"));
		}
		f.add("user", user);
		return f;
	}

	/** Answers the call, or returns null when it is not one of this area's. */
	static JsonObject dispatch(AppServer server, String call, AppServer.Account a, JsonObject in) {
		switch (call) {
			case "friend/get_friend_list": {
				JsonArray added = new JsonArray();
				long maxCreate = 0, maxModified = 0;
				for (int uid : friendsOf(a.uid).keySet()) {
					JsonObject f = friend(server, a.uid, uid);
					added.add(f);
					maxCreate = Math.max(maxCreate, f.get("create_timestamp").getAsLong());
					maxModified = Math.max(maxModified, f.get("last_modified").getAsLong());
				}
				JsonObject r = AppServer.result(AppServer.OK, null);
				r.add("added", added);
				r.add("modified", new JsonArray());
				r.addProperty("is_full", 1);
				r.addProperty("max_create_stamp", maxCreate);
				r.addProperty("max_last_modified", maxModified);
				return r;
			}
			case "friend/get_friend": {
				int target = in.get("target_user_id").getAsInt();
				if (!server.mById.containsKey(target)) {
					return AppServer.result(1, "用户不存在");
				}
				JsonObject r = AppServer.result(AppServer.OK, null);
				r.add("friend", friend(server, a.uid, target));
				return r;
			}
			case "friend/remove_friend": {
				// the relation goes for both, and with it the friend's place in the remover's custom groups
				int friend = in.get("user_id").getAsInt();
				if (friendsOf(a.uid).remove(friend) == null) {
					return AppServer.result(101, "不是好友");
				}
				friendsOf(friend).remove(a.uid);
				return AppServer.result(AppServer.OK, null);
			}
			case "friend/get_second_friend": {
				int target = in.get("target_user_id").getAsInt();
				if (!friendsOf(a.uid).containsKey(target)) {
					return AppServer.result(101, "不是好友");
				}
				JsonArray list = new JsonArray();
				for (int uid : friendsOf(target).keySet()) {
					if (uid != a.uid) {
						JsonObject u = friend(server, a.uid, uid), lite = u.getAsJsonObject("user");
						lite.add("category", u.get("category"));
						list.add(lite);
					}
				}
				JsonObject r = AppServer.result(AppServer.OK, null);
				r.add("second_friend_array", list);
				return r;
			}
			case "friendship/add_friend_request": {
				JsonObject req = new JsonObject();
				req.addProperty("from_uid", a.uid);
				req.add("target_uid", in.get("target_uid"));
				req.add("word", in.get("word"));
				req.add("source_type", in.get("source_type"));
				sRequests.add(req);
				MessageCalls.requestSent(server, a, in);
				return AppServer.result(AppServer.OK, null);
			}
			case "group/modify_infos": {
				JsonArray groups = new JsonArray();
				for (JsonObject c : sCircles) {
					if (members(c).contains(in.get("user_id"))) {
						JsonObject g = new JsonObject();
						for (String k : new String[] {"id", "name", "logo", "desp"}) {
							g.add(k, c.get(k));
						}
						g.addProperty("member_cnt", String.valueOf(members(c).size()));
						g.addProperty("valid", "1");
						groups.add(g);
					}
				}
				JsonObject r = AppServer.result(AppServer.OK, null);
				r.addProperty("update_time", String.valueOf(sClock));
				r.add("groups", groups);
				return r;
			}
			case "group/members": {
				JsonObject c = circle(AppServer.str(in, "id"));
				if (c == null) {
					return AppServer.result(1, "商圈不存在");
				}
				JsonObject users = new JsonObject();
				for (com.google.gson.JsonElement u : members(c)) {
					JsonObject m = CubeNewsCalls.member(server, u.getAsInt());
					m.add("groupPosition", m.get("position"));
					m.addProperty("level", c.getAsJsonArray("upper").contains(u) ? 1 : 0);
					m.addProperty("valid", 1);
					users.add(u.getAsString(), m);
				}
				JsonObject r = AppServer.result(AppServer.OK, null);
				r.addProperty("update_time", String.valueOf(sClock));
				r.add("user_info", users);
				return r;
			}
			case "customgroup/add_custom_group":
			case "customgroup/modify_custom_group": {
				String name = AppServer.str(in, "name");
				if (a.groups.containsValue(name)) {
					return AppServer.result(2, "分组名已存在");
				}
				int gid = in.has("gid") ? in.get("gid").getAsInt() : sNextGid++;
				a.groups.put(gid, name);
				JsonObject r = AppServer.result(AppServer.OK, null);
				r.addProperty("gid", gid);
				return r;
			}
			case "customgroup/del_custom_group": {
				int gid = in.get("gid").getAsInt();
				for (JsonObject f : friendsOf(a.uid).values()) {
					if (f.get("custom_group").getAsInt() == gid) {
						f.addProperty("custom_group", 0);
					}
				}
				return AppServer.result(a.groups.remove(gid) == null ? 1 : AppServer.OK, null);
			}
			case "customgroup/oper_group_member": {
				int gid = in.get("gid").getAsInt();
				if (!a.groups.containsKey(gid)) {
					return AppServer.result(2, "分组不存在");
				}
				for (com.google.gson.JsonElement e : in.getAsJsonArray("params")) {
					JsonObject f = friendsOf(a.uid).get(e.getAsJsonObject().get("uid").getAsInt());
					if (f != null) {
						f.addProperty("custom_group", in.get("type").getAsInt() == 1 ? gid : 0);
						f.addProperty("last_modified", ++sClock);
					}
				}
				return AppServer.result(AppServer.OK, null);
			}
			case "interaction/pull": {
				JsonArray list = new JsonArray();
				for (JsonObject n : sNotes.values()) {
					if (n.get("user_id").getAsInt() == a.uid && n.get("to_user_id").getAsInt() == in.get("to_uid").getAsInt()
							&& n.get("sync_time").getAsLong() > in.get("last_sync_time").getAsLong()) {
						JsonObject item = new JsonObject();
						item.add("interaction", n);
						list.add(item);
					}
				}
				JsonObject r = AppServer.result(AppServer.OK, null);
				r.add("pullResults", list);
				return r;
			}
			case "interaction/push": {
				JsonArray results = new JsonArray();
				for (com.google.gson.JsonElement e : in.getAsJsonArray("content")) {
					JsonObject n = e.getAsJsonObject().getAsJsonObject("interaction");
					JsonObject r = AppServer.result(AppServer.OK, null);
					r.add("entity_id", n.get("entity_id"));
					r.addProperty("userId", a.uid);
					r.add("create_time", n.get("create_time"));
					n.addProperty("user_id", a.uid);
					if (n.get("flag").getAsInt() == 1) {
						sNotes.remove(AppServer.str(n, "entity_id"));
						r.addProperty("flag", 1);
					} else {
						r.addProperty("sync_time", storeNote(n));
						r.addProperty("flag", 3);
					}
					results.add(r);
				}
				JsonObject r = AppServer.result(AppServer.OK, null);
				r.add("pushResults", results);
				return r;
			}
			default:
				return null;
		}
	}
}
