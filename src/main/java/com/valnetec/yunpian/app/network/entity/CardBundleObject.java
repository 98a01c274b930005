/*
 * Moves one card item between forms through the ordered map card_info. The map is filled from a
 * CardItem or from the current Cursor row, and read back as a CardItem by toCardItem or as
 * ContentValues by getCotentValues. Those readers mostly cast numeric entries to String and parse
 * them, so they expect numbers held as text, not the Integer and Long values the two constructors
 * store. isFilterColumn keeps _id and sync_status out of the cursor and ContentValues paths, and
 * compareTo orders objects by last_modified.
 */
package com.valnetec.yunpian.app.network.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.valnetec.yunpian.app.database.CardColumnDef;
import com.valnetec.yunpian.app.database.CardItem;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CardBundleObject implements Comparable
{
    private static final String TAG = CardBundleObject.class.getSimpleName();
    
    //更新拉取名片结果数据
    public HashMap<String, Object> card_info = new LinkedHashMap<String, Object>();
    
    /**
     * Copies fifteen CardItem fields, including _id but not last_modified, with their own types; a
     * null item leaves card_info empty.
     */
    public CardBundleObject(final CardItem item)
    {
        if(null != item)
        {
            card_info.put("_id", item._id);
            card_info.put("holder", item.holder);
            card_info.put("owner", item.owner);
            card_info.put("card_id", item.card_id);
            card_info.put("mirror_card_id", item.mirror_card_id);
            card_info.put("face", item.face);
            card_info.put("item_id", item.item_id);
            card_info.put("type", item.type);
            card_info.put("label", item.label);
            card_info.put("data0", item.data0);
            card_info.put("data1", item.data1);
            card_info.put("data2", item.data2);
            card_info.put("data3", item.data3);
            card_info.put("data4", item.data4);
            card_info.put("flag", item.flag);
        }
    }
    
    /**
     * Builds a CardItem marked not new from string-valued entries, casting and parsing each
     * numeric key, so "12" under holder gives 12. A missing numeric key makes parseInt throw
     * NumberFormatException, and a non-String value throws ClassCastException. _id is never read,
     * and last_modified must be present even though the CardItem constructor does not store it.
     */
    public CardItem toCardItem(){
        CardItem cardItem = new CardItem();
        cardItem.mIsNew = false;
        cardItem.holder = Integer.parseInt((String)card_info.get("holder"));
        cardItem.owner = Integer.parseInt((String)card_info.get("owner"));
        cardItem.card_id = (String) card_info.get("card_id");
        cardItem.mirror_card_id = (String) card_info.get("mirror_card_id");
        cardItem.face = Integer.parseInt((String) card_info.get("face"));
        cardItem.item_id = (String) card_info.get("item_id");
        cardItem.type = Integer.parseInt((String) card_info.get("type"));
        cardItem.label = (String) card_info.get("label");
        cardItem.data0 = (String)card_info.get("data0");
        cardItem.data1 = (String)card_info.get("data1");
        cardItem.data2 = (String)card_info.get("data2");
        cardItem.data3 = Integer.parseInt((String)card_info.get("data3"));
        cardItem.data4 = Integer.parseInt((String)card_info.get("data4"));
        cardItem.last_modified = Long.parseLong((String) card_info.get("last_modified"));
        cardItem.flag = Integer.parseInt((String) card_info.get("flag"));
        return cardItem;
    }
    
    // column types: 1 = int, 2 = string, 3 = time stamp, 4 = long
    public CardBundleObject(final Cursor cursor)
    {
        // Reads the row the cursor is already positioned on; a null or empty cursor leaves
        // card_info empty. Column names and type codes come from CardColumnDef, and each name
        // should be a column of the cursor, since getColumnIndex gives -1 otherwise.
        if(null != cursor){
            if(0 != cursor.getCount()){
                Map<String, Integer> items = CardColumnDef.getCardItemColumnAttrs();
                Set<String> Keys = items.keySet();
                for(String key : Keys){
                    if(isFilterColumn(key)){
                        continue;
                    }
                    int type = items.get(key);
                    // Time stamps (type 3) are read as text, just like strings (type 2); a type
                    // code outside 1 to 4 adds nothing.
                    if(2 == type){
                        String tempCharValue = cursor.getString(cursor.getColumnIndex(key));
                        card_info.put(key, tempCharValue);
                    }else if(1 == type){
                        int tempIntValue = cursor.getInt(cursor.getColumnIndex(key));
                        card_info.put(key, tempIntValue);
                    }
                    else if(4 == type){
                        Long tempLongValue = cursor.getLong(cursor.getColumnIndex(key));
                        card_info.put(key, tempLongValue);
                    }else if(3 == type){
                        String time = cursor.getString(cursor.getColumnIndex(key));
                        card_info.put(key, time);
                    }
                }
            }
                
        }
    }
    
    
    /**
     * _id and sync_status are the only keys filtered, both in the cursor constructor and in
     * getCotentValues.
     */
    public boolean isFilterColumn(String key){
        if("_id".equals(key)
            || "sync_status".equals(key)){
            return true;
        }else {
            return false;
        }            
    }
    /**
     * Writes only keys that appear both in card_info and in CardColumnDef's attributes, converting
     * each by its type code. For int columns a Double becomes its truncated int (3.0 gives 3), and
     * any other value is cast to String and parsed ("3" gives 3). A null int entry is left out of
     * values entirely, while a null string or time entry is written as null.
     */
    public ContentValues getCotentValues(){
        ContentValues values = new ContentValues();        
        Map<String, Integer> items = CardColumnDef.getCardItemColumnAttrs();
        Set<String> keys = card_info.keySet();
        for(String key : keys){
            if(isFilterColumn(key)){                
                continue;
            }else {
                if(items.containsKey(key)){
                    int type = items.get(key);
                    if(2 == type){
                        String tempCharValue = (String) card_info.get(key);
                        values.put(key, tempCharValue);
                    }else if(1 == type){
                        int tempIntValue = 0;
                        if(card_info.get(key) != null){
                            Object object = card_info.get(key);
                            if(object instanceof Double){
                                tempIntValue = ((Double)object).intValue();
                            }else{
                                tempIntValue = Integer.valueOf((String)object);
                            }
                            
                            values.put(key, tempIntValue);
                        }                        
                    }else if(4 == type){
                        // A long column needs a String entry; a null one makes Long.valueOf throw
                        // NumberFormatException.
                        Long tempLongValue = Long.valueOf((String) card_info.get(key));
                        values.put(key, tempLongValue);
                    }else if(3 == type){
                        String time = (String) card_info.get(key);
                        values.put(key, time);
                    }
                }
                
            }
        }
        return values;
    }
    
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        
        for (String key : card_info.keySet())
        {
            sb.append(key + ":" + card_info.get(key) + " ");
        }
        
        return sb.toString();
    }
    
    /**
     * Requires other to be a CardBundleObject, and both objects to hold last_modified as a String.
     * The result matches Long.compare: "100" against "250" gives -1.
     */
    @Override
    public int compareTo(Object other)
    {
        CardBundleObject item = (CardBundleObject)other;
        Long itemLastModified = Long.valueOf((String) item.card_info.get("last_modified"));
        Long thisLastModified = Long.valueOf((String) card_info.get("last_modified"));
        return thisLastModified.longValue() < itemLastModified.longValue() ? -1: (thisLastModified.equals(itemLastModified) ? 0: 1);
    }
}
