/*
 * Holds one interaction record in the ordered map interaction. The map is filled from the current
 * Cursor row and written out to ContentValues by getCotentValues; a null or empty cursor leaves it
 * empty.
 */
package com.valnetec.yunpian.app.network.entity;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class InteractBundleObject
{
    
    private String TAG = InteractBundleObject.class.getName();
    public HashMap<String, Object> interaction = new LinkedHashMap<String, Object>();
    
    public InteractBundleObject(final Cursor cursor)
    {
        if (null != cursor)
        {
            if (0 != cursor.getCount())
            {
                interaction.put("user_id", cursor.getInt(cursor.getColumnIndex("user_id")));
                interaction.put("to_user_id", cursor.getInt(cursor.getColumnIndex("to_user_id")));
                interaction.put("content", cursor.getString(cursor.getColumnIndex("content")));
                interaction.put("address", cursor.getString(cursor.getColumnIndex("address")));
                interaction.put("create_time", cursor.getString(cursor.getColumnIndex("create_time")));
                // sync_time is always set to 0 here instead of being read from the row.
                interaction.put("sync_time", 0);
                interaction.put("type", cursor.getInt(cursor.getColumnIndex("type")));
                interaction.put("flag", cursor.getInt(cursor.getColumnIndex("flag")));
                interaction.put("o2o_mode",cursor.getInt(cursor.getColumnIndex("o2o_mode")));
                interaction.put("entity_id",cursor.getString(cursor.getColumnIndex("entity_id")));
            }
        }
    }
    
    /**
     * Expects every value in interaction to be a String. The int columns are cast to String and
     * parsed, so Integer values such as those the cursor constructor stores throw
     * ClassCastException. A null numeric entry makes Integer.valueOf throw NumberFormatException.
     * sync_time and the other text columns are copied as strings.
     */
    public ContentValues getCotentValues()
    {
        ContentValues values = new ContentValues();
        values.put("user_id", Integer.valueOf((String) interaction.get("user_id")));
        values.put("to_user_id", Integer.valueOf((String) interaction.get("to_user_id")));
        values.put("content", (String) interaction.get("content"));
        values.put("address", (String) interaction.get("address"));
        values.put("type", Integer.valueOf((String) interaction.get("type")));
        values.put("flag", Integer.valueOf((String) interaction.get("flag")));
        values.put("o2o_mode", Integer.valueOf((String) interaction.get("o2o_mode")));
        values.put("sync_time", (String) interaction.get("sync_time"));
        values.put("create_time", (String) interaction.get("create_time"));
        values.put("entity_id", (String) interaction.get("entity_id"));
        
        return values;
    }
}
