/*
 * Part of the app-server replacement (see AppServer): the calls of the magic cube and news (cube/*, news/*).
 * What the server holds before anyone acts (ads, news categories and articles, and the users and circles it creates
 * when it starts) comes from content.json beside this file; the news channels' JSON feeds are served under files/.
 * Hot people and the search are computed from all users the server holds, the circles are FriendCalls' store.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class CubeNewsCalls {
	private static final int SEARCH_LIMIT = 10;
	private static JsonObject sContent;
	/** uid -> subscribed news category ids */
	private static final Map<Integer, Set<Integer>> sSubscribed = new HashMap<Integer, Set<Integer>>();

	/** Answers the call, or returns null when it is not one of this area's. */
	static JsonObject dispatch(AppServer server, String call, AppServer.Account a, JsonObject in) {
		JsonObject c = content(server);
		switch (call) {
			case "cube/get_cube_info_by_module": {
				int type = in.get("type").getAsInt(), page = in.get("page").getAsInt();
				JsonObject d = new JsonObject();
				for (String k : new String[] {"ad_limit", "user_limit", "group_limit", "page"}) {
					d.add(k, in.get(k));
				}
				if (type == 0 || type == 1) {
					d.add("advert_info", page(c.getAsJsonArray("ads"), in.get("ad_limit").getAsInt(), page));
				}
				if (type == 0 || type == 2) {
					JsonArray hot = new JsonArray();
					List<AppServer.Account> users = new java.util.ArrayList<AppServer.Account>(server.mUsers.values());
					users.sort((x, y) -> fans(y.user) - fans(x.user));
					for (AppServer.Account u : users) {
						hot.add(member(server, u.uid));
					}
					d.add("user_info", page(hot, in.get("user_limit").getAsInt(), page));
				}
				if (type == 0 || type == 3) {
					JsonArray circles = new JsonArray();
					for (JsonObject g : FriendCalls.sCircles) {
						circles.add(circle(g));
					}
					d.add("group_info", page(circles, in.get("group_limit").getAsInt(), page));
				}
				return data(d);
			}
			case "cube/search": {
				int type = in.get("type").getAsInt(), page = in.get("page").getAsInt();
				String key = AppServer.str(in, "search");
				JsonArray users = new JsonArray(), groups = new JsonArray();
				for (AppServer.Account u : server.mUsers.values()) {
					String name = AppServer.str(u.user, "name"), company = AppServer.str(u.user, "company");
					if (name != null && name.contains(key) || company != null && company.contains(key)) {
						users.add(member(server, u.uid));
					}
				}
				for (JsonObject g : FriendCalls.sCircles) {
					if (AppServer.str(g, "name").contains(key) || AppServer.str(g, "desp").contains(key)) {
						groups.add(circle(g));
					}
				}
				JsonObject d = new JsonObject();
				d.addProperty("page", page);
				d.addProperty("limit", SEARCH_LIMIT);
				// the mixed page (type 0) previews two of each kind; "more" when there are others
				d.addProperty("user_more", type == 0 && users.size() > 2 ? 1 : 0);
				d.addProperty("group_more", type == 0 && groups.size() > 2 ? 1 : 0);
				d.add("user_info", type == 2 ? new JsonArray() : page(users, SEARCH_LIMIT, page));
				d.add("group_info", type == 1 ? new JsonArray() : page(groups, SEARCH_LIMIT, page));
				return data(d);
			}
			case "cube/get_group_detail_info": {
				JsonObject g = FriendCalls.circle(AppServer.str(in, "group_id"));
				if (g == null) {
					return AppServer.result(1, "商圈不存在");
				}
				int page = in.get("page").getAsInt();
				JsonObject d = new JsonObject();
				d.add("group_id", g.get("id"));
				d.add("group_name", g.get("name"));
				d.addProperty("page", page);
				d.addProperty("limit", SEARCH_LIMIT);
				d.add("advert_info", g.get("ads"));
				d.add("upper_info", page(members(server, g.getAsJsonArray("upper")), SEARCH_LIMIT, page));
				d.add("normal_info", in.get("type").getAsInt() == 2 ? new JsonArray() : page(members(server, g.getAsJsonArray("normal")), SEARCH_LIMIT, page));
				return data(d);
			}
			case "news/get_all_category": {
				JsonArray items = new JsonArray();
				for (JsonElement e : c.getAsJsonArray("news")) {
					JsonObject cat = category(e.getAsJsonObject());
					cat.add("api_url", channels(server, e.getAsJsonObject()).get(0).getAsJsonObject().get("api_url"));
					cat.addProperty("is_sub", subscribed(a).contains(cat.get("id").getAsInt()) ? 1 : 0);
					items.add(cat);
				}
				JsonObject r = AppServer.result(AppServer.OK, null);
				r.add("category_items", items);
				return r;
			}
			case "news/get_subscribe_category": {
				JsonArray items = new JsonArray();
				for (JsonElement e : c.getAsJsonArray("news")) {
					JsonObject cat = category(e.getAsJsonObject());
					if (subscribed(a).contains(cat.get("id").getAsInt())) {
						cat.add("channel_items", channels(server, e.getAsJsonObject()));
						items.add(cat);
					}
				}
				JsonObject r = AppServer.result(AppServer.OK, null);
				r.add("category_items", items);
				return r;
			}
			case "news/set_subscribe_category": {
				Set<Integer> ids = new HashSet<Integer>();
				for (JsonElement e : in.getAsJsonArray("content")) {
					ids.add(e.getAsJsonObject().get("id").getAsInt());
				}
				sSubscribed.put(a.uid, ids);
				return AppServer.result(AppServer.OK, null);
			}
			default:
				return null;
		}
	}

	/** The news categories the user subscribed to; the default ones ("sub") until the user chooses. */
	private static Set<Integer> subscribed(AppServer.Account a) {
		if (!sSubscribed.containsKey(a.uid)) {
			Set<Integer> ids = new HashSet<Integer>();
			for (JsonElement e : sContent.getAsJsonArray("news")) {
				if (e.getAsJsonObject().get("sub").getAsInt() == 1) {
					ids.add(e.getAsJsonObject().get("id").getAsInt());
				}
			}
			sSubscribed.put(a.uid, ids);
		}
		return sSubscribed.get(a.uid);
	}

	private static JsonObject category(JsonObject n) {
		JsonObject cat = new JsonObject();
		for (String k : new String[] {"id", "title", "icon", "sort_order"}) {
			cat.add(k, n.get(k));
		}
		return cat;
	}

	/** The category's channels, each with its feed published under files/news_<pk>.json. */
	private static JsonArray channels(AppServer server, JsonObject n) {
		JsonArray out = new JsonArray();
		for (JsonElement e : n.getAsJsonArray("channels")) {
			JsonObject ch = e.getAsJsonObject(), item = new JsonObject();
			String name = "news_" + ch.get("pk").getAsString() + ".json";
			JsonArray list = new JsonArray();
			for (JsonElement x : ch.getAsJsonArray("articles")) {
				JsonObject art = x.getAsJsonObject().deepCopy();
				art.addProperty("url", server.baseUrl() + "files/" + art.get("pk").getAsString() + ".html");
				art.addProperty("thumbnail_pic_s", server.baseUrl() + "files/ad1.png");
				art.add("category", ch.get("title"));
				list.add(art);
			}
			JsonObject data = new JsonObject(), feed = new JsonObject();
			data.add("list", list);
			feed.addProperty("stat", "1");
			feed.add("data", data);
			server.mFiles.put(name, feed.toString().getBytes(StandardCharsets.UTF_8));
			item.add("pk", ch.get("pk"));
			item.add("title", ch.get("title"));
			item.addProperty("icon", "");
			item.addProperty("api_url", server.baseUrl() + "files/" + name);
			item.addProperty("cache_url", server.baseUrl() + "files/" + name);
			out.add(item);
		}
		return out;
	}

	private static JsonArray members(AppServer server, JsonArray uids) {
		JsonArray out = new JsonArray();
		for (JsonElement u : uids) {
			JsonObject m = member(server, u.getAsInt());
			m.add("group_position", m.get("position"));
			out.add(m);
		}
		return out;
	}

	/** A user as the hot, search and circle lists carry it: the profile with user_id, fans and friend count. */
	static JsonObject member(AppServer server, int uid) {
		JsonObject m = server.mById.get(uid).user.deepCopy();
		m.addProperty("user_id", uid);
		m.addProperty("fan_num", fans(m));
		m.addProperty("fans", fans(m));
		m.addProperty("friend_num", FriendCalls.friendsOf(uid).size());
		return m;
	}

	private static int fans(JsonObject user) {
		return user.has("fan_num") ? user.get("fan_num").getAsInt() : 0;
	}

	/** A circle of FriendCalls' store as the cube lists carry it. */
	private static JsonObject circle(JsonObject c) {
		JsonObject g = new JsonObject();
		for (String k : new String[] {"desp", "logo", "name"}) {
			g.add(k, c.get(k));
		}
		g.add("group_id", c.get("id"));
		g.addProperty("count", String.valueOf(FriendCalls.members(c).size()));
		return g;
	}

	private static JsonArray page(JsonArray all, int size, int page) {
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(page * size, all.size()); i++) {
			out.add(all.get(i));
		}
		return out;
	}

	private static JsonObject data(JsonObject d) {
		JsonObject r = AppServer.result(AppServer.OK, null);
		r.add("data", d);
		return r;
	}

	/** Loads content.json once: the users it brings (profile fields beside mobile), its circles (members by mobile), the ads. */
	static JsonObject content(AppServer server) {
		if (sContent == null) {
			try {
				sContent = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/localserver/content.json")), StandardCharsets.UTF_8)).getAsJsonObject();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			JsonArray ads = new JsonArray();
			ads.addAll(sContent.getAsJsonArray("ads"));
			for (JsonElement g : sContent.getAsJsonArray("groups")) {
				ads.addAll(g.getAsJsonObject().getAsJsonArray("ads"));
			}
			for (JsonElement e : ads) {
				e.getAsJsonObject().addProperty("image", server.baseUrl() + AppServer.str(e.getAsJsonObject(), "image"));
			}
			for (JsonElement e : sContent.getAsJsonArray("people")) {
				JsonObject p = e.getAsJsonObject();
				int uid = server.addUser(AppServer.str(p, "mobile"), "pass1234", AppServer.str(p, "name"), AppServer.str(p, "company"));
				for (Map.Entry<String, JsonElement> f : p.entrySet()) {
					server.mById.get(uid).user.add(f.getKey(), f.getValue());
				}
			}
			for (JsonElement g : sContent.getAsJsonArray("groups")) {
				FriendCalls.storeCircle(server, g.getAsJsonObject().deepCopy());
			}
		}
		return sContent;
	}
}
