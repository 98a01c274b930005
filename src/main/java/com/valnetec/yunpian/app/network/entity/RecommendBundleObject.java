/*
 * Converts one recommended contact, held as a key-to-value map, into a ContentValues row and logs
 * every map entry along the way.
 */
package com.valnetec.yunpian.app.network.entity;

import android.content.ContentValues;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

public class RecommendBundleObject {
    private static final String TAG = CardBundleObject.class.getSimpleName();

    /**
     * 每个名片好友的dataset集合
     */
    public HashMap<String, Object> recommend_item = new LinkedHashMap<String, Object>();

    /**
     * The two id entries must be decimal strings, parsed with Integer.valueOf. The type,
     * sort_type, weight and mutual_num entries must be Double values and are cut to int, so 3.9 is
     * stored as 3. A missing key or a value of another type throws a NumberFormatException,
     * NullPointerException or ClassCastException.
     */
    public ContentValues getCotentValues() {
        ContentValues recommend = new ContentValues();
        recommend.put("user_id", Integer.valueOf((String) recommend_item.get("user_id")));
        recommend.put("recommend_user_id", Integer.valueOf((String) recommend_item.get("recommend_user_id")));
        recommend.put("card_id", (String) recommend_item.get("card_id"));
        recommend.put("avatar", (String) recommend_item.get("avatar"));
        recommend.put("first_name", (String) recommend_item.get("first_name"));
        recommend.put("last_name", (String) recommend_item.get("last_name"));
        recommend.put("sort_key", (String) recommend_item.get("sort_key"));
        recommend.put("company", (String) recommend_item.get("company"));
        // the server sends the job title as "position"
        recommend.put("job", (String) recommend_item.get("position"));
        recommend.put("type", Integer.valueOf(((Double) recommend_item.get("type")).intValue()));
        recommend.put("sort_type", Integer.valueOf(((Double) recommend_item.get("sort_type")).intValue()));
        recommend.put("weight", Integer.valueOf(((Double) recommend_item.get("weight")).intValue()));
        recommend.put("mutual_num", Integer.valueOf(((Double) recommend_item.get("mutual_num")).intValue()));

        Log.i(TAG, "\n recommend ContentValues start:\n");
        // Joins every key=value pair with no separator, so {a=1, b=2} logs as "a=1b=2". While the
        // field still holds its starting LinkedHashMap, the pairs come out in insertion order.
        String tString = "";
        Set<String> set = recommend_item.keySet();
        for (String string : set) {
            tString = tString + string + "=" + recommend_item.get(string);
        }
        Log.i(TAG, tString);
        Log.i(TAG, "\n recommend ContentValues end \n");

        return recommend;
    }
}
