/*
 * Part of the app-server replacement (see AppServer): the calls of the magic cube and news (cube/*, news/*).
 * What the server holds before anyone acts (ads, hot people, circles, news categories and articles) comes from
 * content.json beside this file; the news channels' JSON feeds are served under files/.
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
					d.add("user_info", page(c.getAsJsonArray("people"), in.get("user_limit").getAsInt(), page));
				}
				if (type == 0 || type == 3) {
					d.add("group_info", page(c.getAsJsonArray("groups"), in.get("group_limit").getAsInt(), page));
				}
				return data(d);
			}
			case "cube/search": {
				int type = in.get("type").getAsInt(), page = in.get("page").getAsInt();
				String key = AppServer.str(in, "search");
				JsonArray users = new JsonArray(), groups = new JsonArray();
				for (JsonElement e : c.getAsJsonArray("people")) {
					JsonObject p = e.getAsJsonObject();
					if (AppServer.str(p, "name").contains(key) || AppServer.str(p, "company").contains(key)) {
						users.add(member(p));
					}
				}
				for (JsonElement e : c.getAsJsonArray("groups")) {
					JsonObject g = e.getAsJsonObject();
					if (AppServer.str(g, "name").contains(key) || AppServer.str(g, "desp").contains(key)) {
						groups.add(g);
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
				JsonObject g = null;
				for (JsonElement e : c.getAsJsonArray("groups")) {
					if (AppServer.str(e.getAsJsonObject(), "group_id").equals(AppServer.str(in, "group_id"))) {
						g = e.getAsJsonObject();
					}
				}
				if (g == null) {
					return AppServer.result(1, "商圈不存在");
				}
				int page = in.get("page").getAsInt();
				JsonObject d = new JsonObject();
				d.add("group_id", g.get("group_id"));
				d.add("group_name", g.get("name"));
				d.addProperty("page", page);
				d.addProperty("limit", SEARCH_LIMIT);
				d.add("advert_info", g.get("ads"));
				d.add("upper_info", page(members(c, g.getAsJsonArray("upper")), SEARCH_LIMIT, page));
				d.add("normal_info", in.get("type").getAsInt() == 2 ? new JsonArray() : page(members(c, g.getAsJsonArray("normal")), SEARCH_LIMIT, page));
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

	private static JsonArray members(JsonObject c, JsonArray uids) {
		JsonArray out = new JsonArray();
		for (JsonElement u : uids) {
			for (JsonElement p : c.getAsJsonArray("people")) {
				if (p.getAsJsonObject().get("uid").getAsInt() == u.getAsInt()) {
					JsonObject m = member(p.getAsJsonObject());
					m.add("group_position", p.getAsJsonObject().get("position"));
					out.add(m);
				}
			}
		}
		return out;
	}

	/** A hot person as the search and circle lists carry it. */
	private static JsonObject member(JsonObject p) {
		JsonObject m = p.deepCopy();
		m.add("user_id", p.get("uid"));
		m.add("fans", p.get("fan_num"));
		return m;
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

	private static JsonObject content(AppServer server) {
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
		}
		return sContent;
	}
}
