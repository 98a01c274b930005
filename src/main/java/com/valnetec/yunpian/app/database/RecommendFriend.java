/*
 * Holds one row of recommended-friend data, copied column by column from a cursor that must
 * already be positioned on a row, with each column looked up by name. toString joins every field
 * except _id into one space-separated string of name=value pairs.
 */
package com.valnetec.yunpian.app.database;

import android.database.Cursor;

public class RecommendFriend {
	private static final String TAG = RecommendFriend.class.getSimpleName();
	public int _id;
	public int user_id;
	public String card_id;
	/**
	 * These empty-string defaults are overwritten by the constructor with the cursor's values.
	 */
	public String avatar = "";
	public String first_name;
	public String last_name;
	public String sort_key;
	public String company = "";
	public int sort_type;
	public int weight;
	

	
	
	public RecommendFriend(Cursor c) {
		_id = c.getInt(c.getColumnIndex("_id"));
		user_id = c.getInt(c.getColumnIndex("user_id"));
		card_id = c.getString(c.getColumnIndex("card_id"));
		avatar = c.getString(c.getColumnIndex("avatar"));
		first_name = c.getString(c.getColumnIndex("first_name"));
		last_name = c.getString(c.getColumnIndex("last_name"));
		sort_key = c.getString(c.getColumnIndex("sort_key"));
		company = c.getString(c.getColumnIndex("company"));
		sort_type = c.getInt(c.getColumnIndex("sort_type"));
		weight = c.getInt(c.getColumnIndex("weight"));
	}
	
	public String toString() {
		return "user_id=" + user_id + " card_id=" + card_id + " avatar=" + avatar + " first_name=" + first_name + " last_name=" + last_name +
				" sort_key=" + sort_key + " company=" + company + " sort_type=" + sort_type + " weight=" + weight;
	}
}
