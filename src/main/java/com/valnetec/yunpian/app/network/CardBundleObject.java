/*
 * Carries one card as a name-to-value map so it can go between the local database and the server
 * through Gson. One constructor reads the row under a cursor, typed by CardColumnDef's column
 * attributes; another copies a CardItem. getCotentValues goes the other way, turning the map, such
 * as one Gson filled from a pull reply, into ContentValues. The cursor and ContentValues paths
 * both skip _id and sync_status through isFilterColumn.
 */
package com.valnetec.yunpian.app.network;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.valnetec.yunpian.app.database.CardColumnDef;
import com.valnetec.yunpian.app.database.CardItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * for HttpNet response parser &pull data
 *
 */
public class CardBundleObject {
    private static final String TAG = CardBundleObject.class.getSimpleName();
    /**
     * Constructors create a LinkedHashMap so keys keep column order; when Gson fills this field
     * from JSON it puts in its own map instance instead.
     */
    public HashMap<String, Object> card_info;

    //pull Cursor 2 card_info
    public CardBundleObject(Cursor cursor) {
        card_info = new LinkedHashMap();
        // The cursor must already sit on a row, since only getCount is checked; a null or empty
        // cursor leaves card_info empty.
        if (null != cursor && cursor.getCount() != 0) {
            Map<String, Integer> columnAttrs = CardColumnDef.getCardItemColumnAttrs();
            Set<String> keySet = columnAttrs.keySet();
            for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                Integer dataType = columnAttrs.get(key);
                // _id and sync_status never go into the map, so they are neither sent nor written
                // back from it.
                if (!isFilterColumn(key)) {
                    // 2: string, 1: int, 4: long, 3: time
                    if (2 == dataType) {
                        // getColumnIndex gives -1 for a column the cursor lacks, and reading index
                        // -1 throws, so the cursor must contain every column CardColumnDef lists.
                        String tempCharValue = cursor.getString(cursor.getColumnIndex(key));
                        card_info.put(key, tempCharValue);
                    } else if (1 == dataType) {
                        int tempIntValue = cursor.getInt(cursor.getColumnIndex(key));
                        card_info.put(key, tempIntValue);
                    } else if (4 == dataType) {
                        Long tempLongValue = cursor.getLong(cursor.getColumnIndex(key));
                        card_info.put(key, tempLongValue);
                        Log.i(TAG,"key=" + key + " value=" + tempLongValue);
                    } else if (3 == dataType) {
                        String time = cursor.getString(cursor.getColumnIndex(key));
                        card_info.put(key, time);
                    } else {
                        Log.i(TAG,"invalid datatype" + dataType);
                    }
                }
            }
        }
    }

    /**
     * A null cardItem gives an empty map; unlike the cursor path, this one keeps _id, though
     * getCotentValues still drops it.
     */
    public CardBundleObject(CardItem cardItem) {
        card_info = new LinkedHashMap();
        if (null != cardItem) {
            card_info.put("_id",cardItem._id);
            card_info.put("holder",cardItem.holder);
            card_info.put("owner",cardItem.owner);
            card_info.put("card_id",cardItem.card_id);
            card_info.put("mirror_card_id",cardItem.mirror_card_id);
            card_info.put("face",cardItem.face);
            card_info.put("item_id",cardItem.item_id);
            card_info.put("type",cardItem.type);
            card_info.put("label",cardItem.label);
            card_info.put("data0",cardItem.data0);
            card_info.put("data1",cardItem.data1);
            card_info.put("data2",cardItem.data2);
            card_info.put("data3",cardItem.data3);
            card_info.put("data4",cardItem.data4);
            card_info.put("flag",cardItem.flag);
        }
    }

    public boolean isFilterColumn(String key) {
        if("_id".equals(key)){
            return true;
        }
        if("sync_status".equals(key)){
            return true;
        }
        return false;
    }

    //pull object 2  content values
    public ContentValues getCotentValues() {
        ContentValues values = new ContentValues();
        Map<String, Integer> columnAttrs = CardColumnDef.getCardItemColumnAttrs();
        // Walks the map's keys, not the column list, so keys with no matching column are skipped
        // at the containsKey check.
        Set<String> keySet = card_info.keySet();
        for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            if (isFilterColumn(key)){
                continue;
            }
            if (!columnAttrs.containsKey(key)){
                continue;
            }
            int dataType = columnAttrs.get(key);
            if (2 == dataType) {
                String tempCharValue = (String) card_info.get(key);
                values.put(key, tempCharValue);
            } else if (1 == dataType) {
                // Int columns expect a String value, for example "3" becomes 3; a null value is
                // skipped, any other type throws ClassCastException, and non-digits throw
                // NumberFormatException.
                if(null != card_info.get(key)) {
                    int tempIntValue = Integer.valueOf((String) card_info.get(key));
                    values.put(key, tempIntValue);
                }
            } else if (4 == dataType) {
                // No null check here: a missing or null long value throws NumberFormatException,
                // and a non-String value throws ClassCastException.
                Long tempLongValue = Long.valueOf((String) card_info.get(key));
                values.put(key, tempLongValue);
            } else if (3 == dataType) {
                String time = (String) card_info.get(key);
                values.put(key, time);
            } else {
                Log.i(TAG,"invalid datatype" + dataType);
            }
        }
        return values;
    }
}
