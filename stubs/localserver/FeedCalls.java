/*
 * Part of the app-server replacement (see AppServer): the feed server, served at the path yunpian.feed_url names.
 * Binary frames over POST: request = version(2) method(1) action(2) length(4) session(32) reserved(23)
 * [9 image lengths for uploads] body; reply = method(1) action(2) code(4) length(4) reserved(21) JSON body.
 * Action 1000 opens a session: the client encrypts its 3DES key with the server's RSA public key (answered with
 * code 5 and the key when it used another) and its device info (eid, signature) with that 3DES key. Posts, comments,
 * rewards, reposts, reports and messages are kept in memory; bean balances are the accounts' beans.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

class FeedCalls {
	private static KeyPair sKeys;
	/** session id -> uid (0: no user signed in when it was opened) */
	private static final Map<String, Integer> sSessions = new HashMap<String, Integer>();
	/** Posts, newest first: the DynamicBean fields plus range, rangedata, comments, awards, reposts, reports, deleted. */
	private static final List<JsonObject> sPosts = new ArrayList<JsonObject>();
	/** uid -> feed messages, newest first (unread while "unread" is true) */
	private static final Map<Integer, List<JsonObject>> sMessages = new HashMap<Integer, List<JsonObject>>();
	/** image name -> width and length */
	private static final Map<String, int[]> sSizes = new HashMap<String, int[]>();
	private static int sNextId = 1;

	/** Answers one frame; called with the server locked. */
	static byte[] handle(AppServer server, byte[] raw) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(raw));
		in.readShort();
		in.readByte();
		int action = in.readShort();
		int length = in.readInt();
		byte[] session = new byte[32];
		in.readFully(session);
		in.skipBytes(23);
		int[] lengths = new int[9];
		if (action == 1021 || action == 1023) {
			for (int i = 0; i < 9; i++) {
				lengths[i] = in.readInt();
			}
		}
		byte[] body = new byte[length];
		in.readFully(body);
		String sid = new String(session, StandardCharsets.UTF_8).trim();
		JsonObject out = new JsonObject();
		int code;
		if (action == 1000) {
			code = open(server, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject(), out);
		} else if (!sSessions.containsKey(sid)) {
			code = 3;
		} else if (action == 1030) {
			sSessions.remove(sid);
			code = 0;
		} else if (sSessions.get(sid) == 0 || !server.mById.containsKey(sSessions.get(sid))) {
			code = 11;
		} else {
			AppServer.Account a = server.mById.get(sSessions.get(sid));
			JsonObject params = action == 1021 || action == 1023 ? new JsonObject()
					: JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
			code = call(server, action, a, params, body, lengths, out);
		}
		server.mLog.add("feed/" + action);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bytes);
		byte[] json = out.toString().getBytes(StandardCharsets.UTF_8);
		o.writeByte(0);
		o.writeShort(action);
		o.writeInt(code);
		o.writeInt(json.length);
		o.write(new byte[21]);
		o.write(json);
		return bytes.toByteArray();
	}

	/** Action 1000: a session for the user whose eid and signature the device info carries. */
	private static int open(AppServer server, JsonObject in, JsonObject out) {
		try {
			if (sKeys == null) {
				KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
				g.initialize(512);
				sKeys = g.generateKeyPair();
			}
			String key = ((RSAPublicKey) sKeys.getPublic()).getModulus().toString(16).toUpperCase();
			if (!key.equalsIgnoreCase(AppServer.str(in, "publickey"))) {
				out.addProperty("publickey", key);
				out.addProperty("sessionid", "");
				return 5;
			}
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, sKeys.getPrivate());
			byte[] des = rsa.doFinal(Base64.getMimeDecoder().decode(AppServer.str(in, "sign")));
			Cipher des3 = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			des3.init(Cipher.DECRYPT_MODE, new SecretKeySpec(des, "DESede"), new IvParameterSpec(des, 0, 8));
			JsonObject device = JsonParser.parseString(new String(des3.doFinal(
					Base64.getMimeDecoder().decode(AppServer.str(in, "body"))), StandardCharsets.UTF_8)).getAsJsonObject();
			int uid = 0;
			for (AppServer.Account a : server.mUsers.values()) {
				if (a.eid.equals(AppServer.str(device, "eid")) && a.token != null && AppServer.md5(AppServer.str(device, "random")
						+ a.token + AppServer.str(device, "timestamp")).equals(AppServer.str(device, "signature"))) {
					uid = a.uid;
				}
			}
			String sid = UUID.randomUUID().toString().replace("-", "");
			sSessions.put(sid, uid);
			out.addProperty("sessionid", sid);
			out.addProperty("uid", uid);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 8;
		}
	}

	private static int call(AppServer server, int action, AppServer.Account a, JsonObject in, byte[] body, int[] lengths, JsonObject out) {
		JsonObject p = post(in.has("fedid") ? in.get("fedid").getAsInt() : 0);
		out.addProperty("flag", 1);
		switch (action) {
			case 1002: {
				List<JsonObject> msgs = messages(a.uid);
				int unread = 0;
				for (JsonObject m : msgs) {
					unread += m.get("unread").getAsBoolean() ? 1 : 0;
				}
				out.addProperty("range", 0);
				out.addProperty("background", "");
				out.addProperty("avatar", AppServer.str(a.user, "avatar"));
				out.addProperty("name", AppServer.str(a.user, "name"));
				out.addProperty("introduce", "");
				out.addProperty("status", 0);
				out.addProperty("total", unread);
				out.addProperty("unread", unread > 0 ? 1 : 0);
				return 0;
			}
			case 1003:
			case 1024: {
				int uid = in.has("uid") ? in.get("uid").getAsInt() : 0, cat = action == 1003 ? in.get("category").getAsInt() : 0;
				int feedid = in.has("feedid") ? in.get("feedid").getAsInt() : 0, limit = in.get("limit").getAsInt();
				String word = AppServer.str(in, "word");
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonObject q : sPosts) {
					int type = q.get("type").getAsInt();
					if (visible(server, a, q) && (uid == 0 || q.get("uid").getAsInt() == uid) && (cat == 0 || (cat == 2) == (type == 8))
							&& (word == null || AppServer.str(q, "text").contains(word))) {
						found.add(q);
					}
				}
				int from = action == 1024 ? in.get("start").getAsInt() : 0;
				for (; action == 1003 && feedid > 0 && from < found.size() && found.get(from).get("fedid").getAsInt() >= feedid; from++) {
				}
				JsonArray list = new JsonArray();
				Map<String, JsonArray> days = new LinkedHashMap<String, JsonArray>();
				for (JsonObject q : found.subList(Math.min(from, found.size()), Math.min(from + limit, found.size()))) {
					JsonObject b = bean(server, a, q);
					if (word != null && !word.isEmpty()) {
						b.addProperty("text", AppServer.str(q, "text").replace(word, "<font color='red'>" + word + "</font>"));
					}
					if (uid == 0) {
						list.add(b);
					} else {
						String day = AppServer.str(q, "time").substring(0, 10);
						if (!days.containsKey(day)) {
							days.put(day, new JsonArray());
							JsonObject g = new JsonObject();
							g.addProperty("time", day);
							g.add("childlist", days.get(day));
							list.add(g);
						}
						days.get(day).add(b);
					}
				}
				out.addProperty("total", found.size());
				out.add("list", list);
				out.addProperty("isend", from + limit >= found.size() ? 1 : 0);
				out.addProperty("end", from + limit >= found.size() ? 1 : 0);
				if (uid != 0 && server.mById.containsKey(uid)) {
					JsonObject u = server.mById.get(uid).user, info = new JsonObject();
					info.addProperty("usr_id", String.valueOf(uid));
					info.addProperty("usr_nickname", AppServer.str(u, "name"));
					info.addProperty("usr_faceurl", AppServer.str(u, "avatar"));
					info.addProperty("usr_company", AppServer.str(u, "company"));
					info.addProperty("usr_position", AppServer.str(u, "position"));
					info.addProperty("usr_sign", AppServer.str(u, "sign"));
					out.add("userinfo", info);
					out.addProperty("isfriend", FriendCalls.friendsOf(a.uid).containsKey(uid) ? 1 : 0);
				}
				return 0;
			}
			case 1004: {
				int type = in.get("type").getAsInt();
				if (in.get("isaward").getAsInt() != 2 && a.beans < in.get("awardnum").getAsInt()) {
					out.addProperty("flag", 4);
					return 0;
				}
				JsonObject q = newPost(a, type, AppServer.str(in, "text"));
				JsonArray images = new JsonArray(), sizes = new JsonArray();
				for (String name : AppServer.str(in, "images").split(",")) {
					if (!name.isEmpty()) {
						images.add(server.baseUrl() + "files/" + name);
						int[] wh = sSizes.containsKey(name) ? sSizes.get(name) : new int[] {1, 1};
						JsonObject s = new JsonObject();
						s.addProperty("width", wh[0]);
						s.addProperty("length", wh[1]);
						sizes.add(s);
					}
				}
				q.add("images", images);
				q.add("width_and_length", sizes);
				q.add("range", in.get("range"));
				q.addProperty("rangedata", "," + AppServer.str(in, "rangedata") + ",");
				q.addProperty("fed_iscomment", in.get("iscomment").getAsInt());
				q.add("extra_info", in.get("extra_info"));
				out.add("fedid", q.get("fedid"));
				return 0;
			}
			case 1005:
				out.addProperty("num", a.beans);
				return 0;
			case 1007: {
				if (p == null) {
					out.addProperty("flag", 5);
				} else if (p.get("fed_iscomment").getAsInt() == 2) {
					out.addProperty("flag", 4);
				} else {
					JsonObject c = record(a, "text", AppServer.str(in, "text"));
					int to = in.has("supplyuid") ? in.get("supplyuid").getAsInt() : 0;
					if (server.mById.containsKey(to)) {
						c.addProperty("supplyuid", to);
						c.addProperty("supplyuname", AppServer.str(server.mById.get(to).user, "name"));
						notify(a, to, p, 1, AppServer.str(in, "text"));
					}
					p.getAsJsonArray("comments").add(c);
					notify(a, p.get("uid").getAsInt(), p, 1, AppServer.str(in, "text"));
				}
				return 0;
			}
			case 1009: {
				int num = in.get("num").getAsInt();
				if (p == null) {
					out.addProperty("flag", 5);
				} else if (num <= 0 || a.beans < num) {
					out.addProperty("flag", 4);
				} else {
					a.beans -= num;
					server.mById.get(p.get("uid").getAsInt()).beans += num;
					JsonObject r = record(a, "text", "");
					r.addProperty("num", num);
					p.getAsJsonArray("awards").add(r);
					notify(a, p.get("uid").getAsInt(), p, 2, String.valueOf(num));
				}
				out.addProperty("num", a.beans);
				return 0;
			}
			case 1010: {
				JsonArray list = new JsonArray();
				for (JsonObject m : messages(a.uid)) {
					list.add(m);
				}
				out.addProperty("total", list.size());
				out.add("list", list);
				return 0;
			}
			case 1011: {
				if (p == null) {
					out.addProperty("flag", 5);
					return 0;
				}
				JsonObject q = newPost(a, 4, AppServer.str(in, "text"));
				q.add("parentfed", p.get("fedid"));
				p.getAsJsonArray("reposts").add(record(a, "text", AppServer.str(in, "text")));
				notify(a, p.get("uid").getAsInt(), p, 3, AppServer.str(in, "text"));
				out.add("fedid", q.get("fedid"));
				return 0;
			}
			case 1012: {
				if (p == null || !visible(server, a, p)) {
					out.addProperty("fedid", 0);
					return 0;
				}
				JsonObject d = bean(server, a, p);
				d.add("list", p.get("comments"));
				JsonArray award = new JsonArray(), spread = new JsonArray();
				for (JsonElement r : p.getAsJsonArray("awards")) {
					award.add(r.getAsJsonObject().get("avatar"));
				}
				for (JsonElement r : p.getAsJsonArray("reposts")) {
					spread.add(r.getAsJsonObject().get("avatar"));
				}
				d.add("award_avatar", award);
				d.add("spread_avatar", spread);
				for (Map.Entry<String, JsonElement> e : d.entrySet()) {
					out.add(e.getKey(), e.getValue());
				}
				return 0;
			}
			case 1013:
			case 1014:
				if (p == null || action == 1013 && p.get("uid").getAsInt() != a.uid) {
					out.addProperty("flag", 5);
				} else if (action == 1013) {
					sPosts.remove(p);
				} else {
					JsonObject r = record(a, "text", AppServer.str(in, "text"));
					r.add("type", in.get("type"));
					p.getAsJsonArray("reports").add(r);
				}
				return 0;
			case 1021:
			case 1023: {
				JsonArray pics = new JsonArray();
				for (int i = 0, at = 0; i < 9 && lengths[i] > 0; at += lengths[i++]) {
					String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
					byte[] data = java.util.Arrays.copyOfRange(body, at, at + lengths[i]);
					server.mFiles.put(name, data);
					try {
						java.awt.image.BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
						sSizes.put(name, new int[] {img.getWidth(), img.getHeight()});
					} catch (Exception e) {
						sSizes.put(name, new int[] {1, 1});
					}
					pics.add(name);
					if (action == 1023) {
						a.user.addProperty("avatar", server.baseUrl() + "files/" + name);
					}
				}
				out.add("pics", pics);
				return 0;
			}
			case 1027:
				for (JsonObject m : messages(a.uid)) {
					m.addProperty("unread", false);
				}
				return 0;
			case 1028: {
				JsonArray list = new JsonArray();
				for (int uid : FriendCalls.friendsOf(a.uid).keySet()) {
					JsonObject f = new JsonObject(), u = server.mById.get(uid).user;
					f.addProperty("uid", uid);
					f.addProperty("nickname", AppServer.str(u, "name"));
					f.addProperty("faceurl", AppServer.str(u, "avatar"));
					list.add(f);
				}
				out.add("list", list);
				return 0;
			}
			case 1029:
				// the name and avatar the card editor saved
				for (String k : new String[] {"name", "avatar"}) {
					if (AppServer.str(in, k) != null && !AppServer.str(in, k).isEmpty()) {
						a.user.add(k, in.get(k));
					}
				}
				return 0;
			case 1031: {
				JsonArray list = new JsonArray();
				for (JsonObject q : sPosts) {
					for (JsonElement url : q.getAsJsonArray("images")) {
						if (q.get("uid").getAsInt() == in.get("uid").getAsInt() && visible(server, a, q) && list.size() < in.get("limit").getAsInt()) {
							JsonObject u = new JsonObject();
							u.add("url", url);
							list.add(u);
						}
					}
				}
				out.addProperty("total", list.size());
				out.addProperty("ispublic", 1);
				out.add("list", list);
				return 0;
			}
			default:
				return 2;
		}
	}

	/** Who sees the post: its author; friends unless private (4), and for custom (5) only those named. */
	private static boolean visible(AppServer server, AppServer.Account a, JsonObject q) {
		int uid = q.get("uid").getAsInt(), range = q.get("range").getAsInt();
		return uid == a.uid || range != 4 && FriendCalls.friendsOf(uid).containsKey(a.uid)
				&& (range != 5 || AppServer.str(q, "rangedata").contains("," + a.uid + ","));
	}

	private static JsonObject post(int fedid) {
		for (JsonObject q : sPosts) {
			if (q.get("fedid").getAsInt() == fedid) {
				return q;
			}
		}
		return null;
	}

	private static JsonObject newPost(AppServer.Account a, int type, String text) {
		JsonObject q = record(a, "text", text == null ? "" : text);
		int id = sNextId++;
		q.addProperty("id", id);
		q.addProperty("fedid", id);
		q.addProperty("type", type);
		q.addProperty("range", 0);
		q.addProperty("fed_iscomment", 1);
		q.add("images", new JsonArray());
		for (String k : new String[] {"comments", "awards", "reposts", "reports"}) {
			q.add(k, new JsonArray());
		}
		sPosts.add(0, q);
		return q;
	}

	/** A record by the user: uid, name, avatar, company, position, time and the field given. */
	private static JsonObject record(AppServer.Account a, String key, String value) {
		JsonObject r = new JsonObject();
		r.addProperty("cotid", sNextId++);
		r.addProperty("uid", a.uid);
		for (String k : new String[] {"name", "avatar", "company", "position"}) {
			r.addProperty(k, AppServer.str(a.user, k) == null ? "" : AppServer.str(a.user, k));
		}
		r.addProperty("nickname", AppServer.str(r, "name"));
		r.addProperty("faceurl", AppServer.str(r, "avatar"));
		r.addProperty("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
		r.addProperty(key, value);
		return r;
	}

	/** The DynamicBean of a post as the viewer reads it; a repost carries its original as feedinfo. */
	private static JsonObject bean(AppServer server, AppServer.Account a, JsonObject q) {
		JsonObject b = q.deepCopy();
		for (String k : new String[] {"comments", "awards", "reposts", "reports", "range", "rangedata", "joined"}) {
			b.remove(k);
		}
		if (q.has("joined")) {
			// an event: 2 for its promoter, else 1 when joined, 0 when not
			JsonArray avatars = new JsonArray();
			for (JsonElement uid : q.getAsJsonArray("joined")) {
				avatars.add(AppServer.str(server.mById.get(uid.getAsInt()).user, "avatar"));
			}
			JsonObject act = b.getAsJsonObject("activity");
			act.addProperty("status", q.get("uid").getAsInt() == a.uid ? 2 : q.getAsJsonArray("joined").contains(new com.google.gson.JsonPrimitive(a.uid)) ? 1 : 0);
			act.addProperty("count", avatars.size());
			act.add("applicants_avatar", avatars);
		}
		b.addProperty("comment", q.getAsJsonArray("comments").size());
		b.addProperty("award", q.getAsJsonArray("awards").size());
		b.addProperty("repost", q.getAsJsonArray("reposts").size());
		JsonObject parent = q.has("parentfed") ? post(q.get("parentfed").getAsInt()) : null;
		if (parent != null) {
			b.add("feedinfo", bean(server, a, parent));
		} else if (q.has("parentfed")) {
			b.add("feedinfo", JsonParser.parseString("{\"fedid\":0,\"type\":1,\"name\":\"\",\"text\":\"该动态已删除\"}"));
		}
		return b;
	}

	private static List<JsonObject> messages(int uid) {
		if (!sMessages.containsKey(uid)) {
			sMessages.put(uid, new ArrayList<JsonObject>());
		}
		return sMessages.get(uid);
	}

	/** A feed message to the post's author (or the user replied to) about what the user did: 1 comment, 2 reward, 3 repost. */
	private static void notify(AppServer.Account a, int to, JsonObject p, int type, String text) {
		if (to == a.uid) {
			return;
		}
		JsonObject m = record(a, "text", text);
		m.add("id", p.get("fedid"));
		m.addProperty("fed_type", p.get("type").getAsInt());
		m.addProperty("type", type);
		m.add("bodyname", m.get("name"));
		m.add("bodyavatar", m.get("avatar"));
		m.addProperty("image", p.getAsJsonArray("images").size() > 0 ? p.getAsJsonArray("images").get(0).getAsString() : "");
		m.addProperty("unread", true);
		messages(to).add(0, m);
	}

	/** The event calls of the app server (activity/*), or null when the call is not one of them. */
	static JsonObject dispatch(AppServer server, String call, AppServer.Account a, JsonObject in) {
		if (!call.startsWith("activity/")) {
			return null;
		}
		JsonObject event = null;
		for (JsonObject q : sPosts) {
			if (q.has("joined") && in.has("activity_id") && q.getAsJsonObject("activity").get("activity_id").getAsInt() == in.get("activity_id").getAsInt()) {
				event = q;
			}
		}
		JsonObject r = AppServer.result(AppServer.OK, null);
		switch (call) {
			case "activity/public_activity": {
				JsonObject act = in.getAsJsonObject("params").deepCopy();
				JsonObject q = newPost(a, 8, AppServer.str(act, "content"));
				act.addProperty("activity_id", q.get("fedid").getAsInt());
				act.addProperty("promoter", a.uid);
				JsonArray images = new JsonArray();
				for (String url : (AppServer.str(act, "images") == null ? "" : AppServer.str(act, "images")).split(" ")) {
					if (!url.isEmpty()) {
						images.add(url);
					}
				}
				act.add("images", images);
				// sizes come as the upload reply's text; an event without pictures has none
				for (String k : new String[] {"primary_width_and_length", "extra_width_and_length", "width_and_length"}) {
					JsonElement e = act.get(k);
					try {
						act.add(k, JsonParser.parseString(e.getAsString()));
					} catch (RuntimeException x) {
						act.add(k, k.startsWith("primary") ? JsonParser.parseString("{\"width\":1,\"length\":1}") : new JsonArray());
					}
				}
				q.add("activity", act);
				q.add("joined", new JsonArray());
				return r;
			}
			case "activity/join_activity":
				if (event == null || event.get("uid").getAsInt() == a.uid || event.getAsJsonArray("joined").contains(new com.google.gson.JsonPrimitive(a.uid))) {
					return AppServer.result(1, "不能报名");
				}
				event.getAsJsonArray("joined").add(a.uid);
				notify(a, event.get("uid").getAsInt(), event, 3, "报名了活动");
				return r;
			case "activity/update_activity_valid":
				if (event == null || event.get("uid").getAsInt() != a.uid) {
					return AppServer.result(1, "不能删除");
				}
				sPosts.remove(event);
				return r;
			case "activity/get_registration_info": {
				JsonArray users = new JsonArray();
				for (JsonElement uid : event == null || in.get("page").getAsInt() > 1 ? new JsonArray() : event.getAsJsonArray("joined")) {
					JsonObject u = server.mById.get(uid.getAsInt()).user, e = new JsonObject();
					e.addProperty("user_id", uid.getAsInt());
					for (String k : new String[] {"name", "position", "company", "avatar", "mobile"}) {
						e.add(k, u.get(k));
					}
					users.add(e);
				}
				r.add("user_info", users);
				return r;
			}
			default:
				return null;
		}
	}
}
