/*
 * Part of the app-server replacement (see AppServer): the card exchange calls (exchange/*). A scanned QR code names a user by
 * eid; the radar matches users whose phones asked within the last seconds from about the same place.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class ExchangeCalls {
	/** How long a radar ask stays visible to others, and how near (metres) two phones must be. */
	private static final long RADAR_WINDOW_MS = 10000;
	private static final double RADAR_RANGE_M = 1000;
	/** uid -> the user's last radar ask: latitude, longitude, time (ms). */
	private static final Map<Integer, double[]> sAsks = new LinkedHashMap<Integer, double[]>();

	private static JsonArray radar(AppServer server, AppServer.Account a, double latitude, double longitude) {
		long now = System.currentTimeMillis();
		sAsks.put(a.uid, new double[] {latitude, longitude, now});
		JsonArray found = new JsonArray();
		for (Map.Entry<Integer, double[]> ask : sAsks.entrySet()) {
			double[] p = ask.getValue();
			double dy = Math.toRadians(p[0] - latitude), dx = Math.toRadians(p[1] - longitude) * Math.cos(Math.toRadians(latitude));
			if (ask.getKey() != a.uid && now - p[2] <= RADAR_WINDOW_MS && 6371000 * Math.hypot(dx, dy) <= RADAR_RANGE_M) {
				found.add(discovered(server, a, server.mById.get(ask.getKey())));
			}
		}
		return found;
	}

	/** The DiscoverItem of the other user as the asking user sees it: category from their relation. */
	private static JsonObject discovered(AppServer server, AppServer.Account a, AppServer.Account other) {
		JsonObject q = new JsonObject();
		q.addProperty("target_user_id", other.uid);
		JsonObject friend = FriendCalls.dispatch(server, "friend/get_friend", a, q).getAsJsonObject("friend");
		JsonObject item = AppServer.result(AppServer.OK, null);
		item.add("category", friend.get("category"));
		JsonObject user = new JsonObject();
		for (String k : new String[] {"uid", "name", "company", "position", "avatar", "sort_key"}) {
			if (other.user.has(k)) {
				user.add(k, other.user.get(k));
			}
		}
		item.add("user_info", user);
		return item;
	}

	/** Answers the call, or returns null when it is not one of this area's. */
	static JsonObject dispatch(AppServer server, String call, AppServer.Account a, JsonObject in) {
		switch (call) {
			case "exchange/get_qr_scan_result": {
				for (AppServer.Account other : server.mUsers.values()) {
					if (other.eid.equals(AppServer.str(in, "eid"))) {
						return discovered(server, a, other);
					}
				}
				return AppServer.result(1, "二维码无效");
			}
			case "exchange/get_radar_result": {
				JsonObject r = AppServer.result(AppServer.OK, null);
				r.add("discover_items", radar(server, a, in.get("latitude").getAsDouble(), in.get("longitude").getAsDouble()));
				return r;
			}
			default:
				return null;
		}
	}
}
