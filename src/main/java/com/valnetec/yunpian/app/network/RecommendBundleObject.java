/*
 * Holds one recommended contact as a map that Gson fills from a pull_recommend reply and turns it
 * into ContentValues for a local row, then logs every map entry.
 */
package com.valnetec.yunpian.app.network;

import android.content.ContentValues;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class RecommendBundleObject {
    /**
     * Uses CardBundleObject's name, so these logs appear under that tag.
     */
    private static final String TAG = CardBundleObject.class.getSimpleName();
    public HashMap<String, Object> recommend_item;

    /**
     * Gson calls this no-arg constructor and then replaces recommend_item with the map it parsed.
     */
    public RecommendBundleObject() {
        recommend_item = new LinkedHashMap();
    }


    public ContentValues getCotentValues() {
        ContentValues values = new ContentValues();
        // user_id, sort_type and weight must arrive as numeric strings such as "12"; a missing key
        // or non-digits throw NumberFormatException.
        values.put("user_id", Integer.valueOf((String)recommend_item.get("user_id")));
        values.put("card_id", (String)recommend_item.get("card_id"));
        values.put("avatar", (String)recommend_item.get("avatar"));
        values.put("first_name", (String)recommend_item.get("first_name"));
        values.put("last_name", (String)recommend_item.get("last_name"));
        values.put("sort_key", (String)recommend_item.get("sort_key"));
        values.put("company", (String)recommend_item.get("company"));
        values.put("sort_type", Integer.valueOf((String)recommend_item.get("sort_type")));
        values.put("weight", Integer.valueOf((String)recommend_item.get("weight")));
        Log.i(TAG,"\n recommend ContentValues start:\n");
        // Entries are joined with no separator, so keys a and b with values 1 and 2 log as a=1b=2.
        String tmp = "";
        Set<String> keySet = recommend_item.keySet();
        for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            tmp = tmp+ key + "=" + recommend_item.get(key);
        }
        Log.i(TAG,tmp);
        Log.i(TAG,"\n recommend ContentValues end \n");
        return values;
    }
}
