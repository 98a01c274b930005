/*
 * Part of the app-server replacement (see AppServer): the card sync (card/pull_new) that fills the app's local card
 * table, from which its chat screens and XMPP receive path read names, avatars and owners. The holder gets the
 * user's own card, the customer service's (user 2, whose XMPP account XmppAccounts creates) and one card per friend
 * (FriendCalls), each as items type 1 (head: avatar), 15 (name) and
 * 10 (company), those changed after max_last_modified; and the new friends (card/pull_new_friend) made after
 * max_create_timestamp.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class CardCalls {
	/** The back end's customer-service user. */
	private static final JsonObject SERVICE = new JsonObject();

	static {
		SERVICE.addProperty("name", "云片客服");
		SERVICE.addProperty("company", "云片");
		SERVICE.addProperty("last_modified", 1);
	}

	static JsonObject dispatch(AppServer server, String call, AppServer.Account a, JsonObject in) {
		if (call.equals("card/pull_new_friend")) {
			return newFriends(a, Long.parseLong(AppServer.str(in, "max_create_timestamp")));
		}
		if (!call.equals("card/pull_new")) {
			return null;
		}
		long since = in.has("max_last_modified") ? Long.parseLong(AppServer.str(in, "max_last_modified")) : 0;
		List<Integer> owners = new ArrayList<Integer>();
		owners.add(a.uid);
		owners.add(2);
		owners.addAll(FriendCalls.friendsOf(a.uid).keySet());
		JsonArray items = new JsonArray();
		for (int owner : owners) {
			JsonObject user = owner == 2 ? SERVICE : server.mById.get(owner).user;
			JsonObject rel = FriendCalls.friendsOf(a.uid).get(owner);
			long modified = Math.max(user.get("last_modified").getAsLong(), rel == null ? 0 : rel.get("last_modified").getAsLong());
			if (modified <= since) {
				continue;
			}
			String[][] rows = {{"1", AppServer.str(user, "avatar"), "", owner == a.uid ? "1" : "0"},
					{"15", AppServer.str(user, "name"), AppServer.str(user, "name"), "0"}, {"10", AppServer.str(user, "company"), "", "0"}};
			for (String[] row : rows) {
				JsonObject item = new JsonObject();
				String[] keys = {"holder", "owner", "card_id", "mirror_card_id", "face", "item_id", "type", "label", "data0", "data1", "data2", "data3", "data4", "last_modified", "flag"};
				String[] values = {"" + a.uid, "" + owner, "c" + owner + "_" + a.uid, "", "0", "i" + owner + "_" + a.uid + "_" + row[0], row[0], "", row[1], row[2], "", "0", row[3], "" + modified, "0"};
				for (int i = 0; i < keys.length; i++) {
					item.addProperty(keys[i], values[i]);
				}
				JsonObject bundle = new JsonObject();
				bundle.add("card_info", item);
				items.add(bundle);
			}
		}
		JsonObject r = AppServer.result(AppServer.OK, null);
		r.add("pullResults", items);
		return r;
	}

	/** The user's friends made after the timestamp, each with the card each of the two holds of the other (as card/pull_new names them). */
	private static JsonObject newFriends(AppServer.Account a, long since) {
		JsonArray list = new JsonArray();
		for (java.util.Map.Entry<Integer, JsonObject> f : FriendCalls.friendsOf(a.uid).entrySet()) {
			long created = f.getValue().get("create_timestamp").getAsLong();
			if (created > since) {
				JsonObject n = new JsonObject();
				n.addProperty("myself_user_id", a.uid);
				n.addProperty("myself_card_id", "c" + f.getKey() + "_" + a.uid);
				n.addProperty("peer_user_id", f.getKey());
				n.addProperty("peer_card_id", "c" + a.uid + "_" + f.getKey());
				n.addProperty("create_timestamp", created);
				list.add(n);
			}
		}
		JsonObject r = AppServer.result(AppServer.OK, null);
		r.add("new_friend_array", list);
		return r;
	}
}
