/*
 * Row model for a recommended contact read from a local table. PROJECTION lists the columns to
 * query, and the Cursor constructor copies each of them by name into a public field. The no-arg
 * constructor leaves several string fields as empty strings, while the Cursor constructor
 * overwrites them with whatever the row holds, which may be null. topNo is not a column and is set
 * only in code.
 */
package com.valnetec.yunpian.app.entity;

import android.database.Cursor;

public class RecommendFriend {
	
	private static final String TAG = RecommendFriend.class.getSimpleName();
	
	/**
	 * Every column the Cursor constructor reads appears here. A cursor lacking one of them gives
	 * getColumnIndex -1, and the following get call fails.
	 */
	public static String[] PROJECTION = {
		"_id",
		"recommend_user_id",
		"card_id",
		"avatar",
		"first_name", 
		"last_name",
		"sort_key",
		"company",
		"type",
		"sort_type",
		"weight",
		"mutual_num",
		"job"
	};
	
	public int _id;
	public int recommend_user_id;
	public String card_id;
	public String avatar = "";
	public String first_name = "";
	public String last_name = "";
	public String sort_key;
	public String company = "";
	public String job;
	public int type;
	
	public int sort_type;
	public int weight;
	public int mutual_num;
	
	/**
	 * topNo is neither read from the cursor nor printed by toString, and it stays 0 until setTopNo
	 * is called.
	 */
	public int topNo = 0;


	@Override
	public String toString() {
		// The string omits _id, job and topNo.
		return "recommend_user_id=" + recommend_user_id
				+ " card_id=" + card_id 
				+ " avatar=" + avatar 
				+ " first_name=" + first_name 
				+ " last_name=" + last_name 
				+ " sort_key=" + sort_key 
				+ " company=" + company
				+ " type=" + type
				+ " sort_type=" + sort_type
				+ " weight=" + weight
				+ " mutual_num=" + mutual_num;
	}
	
	public int getTopNo() {
		return topNo;
	}

	public void setTopNo(int topNo) {
		this.topNo = topNo;
	}

	public int getWeight() {
		return weight;
	}
	
	public int getMutualNum() {
		return mutual_num;
	}
	
	/**
	 * Joins the two name parts with no separator, so "Li" and "Ming" give "LiMing". A null part
	 * appears as the text "null".
	 */
	public String getName() {
		return first_name + last_name;
	}
	
	public String getCompany() {
		return company;
	}
	
	public String getHeadUrl() {
		return avatar;
	}
	
	public String getCardId() {
		return card_id;
	}
	
	public int getRecommendUserId() {
		return recommend_user_id;
	}
	
	public RecommendFriend() {
		
	}
	
	/**
	 * Each field is looked up by column name, so the column order of the query does not matter.
	 */
	public RecommendFriend(Cursor cursor) {
		this._id = cursor.getInt(cursor.getColumnIndex("_id"));
		this.recommend_user_id = cursor.getInt(cursor.getColumnIndex("recommend_user_id"));
		this.card_id = cursor.getString(cursor.getColumnIndex("card_id"));
		this.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
		this.first_name = cursor.getString(cursor.getColumnIndex("first_name"));
		this.last_name = cursor.getString(cursor.getColumnIndex("last_name"));
		this.sort_key = cursor.getString(cursor.getColumnIndex("sort_key"));
		this.company = cursor.getString(cursor.getColumnIndex("company"));
		this.job = cursor.getString(cursor.getColumnIndex("job"));
		this.type = cursor.getInt(cursor.getColumnIndex("type"));
		this.sort_type = cursor.getInt(cursor.getColumnIndex("sort_type"));
		this.weight = cursor.getInt(cursor.getColumnIndex("weight"));
		this.mutual_num = cursor.getInt(cursor.getColumnIndex("mutual_num"));
	}
	
	public static final int REQ_CARD = 1;
	public static final int RCMMD_CONTACTS = 2;
	public static final int PLATFORM_RCMMD_CONTACTS = 3;

	public String getJob() {
		return job;
	}

	public String getSort_key() {
		return sort_key;
	}
}
