/*
 * Holds a short user record through getters only: local _id, uid, avatar, name, sort key, company
 * and position. The int fields start at 0 and the string fields at an empty string rather than
 * null.
 */
package com.valnetec.yunpian.app.database;

public class UserLite {
	private int _id = 0;
	private int uid = 0;
	private String avatar = "";
	private String name = "";
	private String sort_key = "";
	private String company = "";
	private String position = "";
	
	public int get_id() {
		return _id;
	}
	
	public int getUid() {
		return uid;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getName() {
		return name;
	}
	public String getSort_key() {
		return sort_key;
	}
	public String getCompany() {
		return company;
	}
	public String getPosition() {
		return position;
	}

	/**
	 * String fields are wrapped in quotes so that empty values stay visible in log output.
	 */
	@Override
	public String toString() {
		return "UserLite{" +
				"_id=" + _id +
				", uid=" + uid +
				", avatar='" + avatar + '\'' +
				", name='" + name + '\'' +
				", sort_key='" + sort_key + '\'' +
				", company='" + company + '\'' +
				", position='" + position + '\'' +
				'}';
	}
	 
}
