/*
 * Holds one friend for the my-friends lists, copied from a MyFriendObject or built empty and
 * filled through setters. compareTo orders friends by sortKey string, and mobile, category and
 * weight can only come from the MyFriendObject constructor.
 */
package com.valnetec.yunpian.app.entity;

import com.valnetec.yunpian.app.network.entity.MyFriendObject;

/**
 * A row of the my-friends lists, made from the server's MyFriendObject.
 */
public class MyFriendEntity implements Comparable<MyFriendEntity> {
	private String cardId;
	private int userId;
	private String name;
	private String company;
	private String position;
	/**
	 * mobile, category and weight have no setters, so an entity made with the no-argument
	 * constructor keeps null, 0 and 0 for them.
	 */
	private String mobile;
	private String userPhoto;
	private String sortKey;
	private int category;
	private int weight;

	public MyFriendEntity() {
	}

	/**
	 * Copies ten fields one to one; the server fields avatar and sork_key land in userPhoto and
	 * sortKey. Nothing is checked, so a null sork_key is carried through and makes compareTo throw
	 * later.
	 */
	public MyFriendEntity(MyFriendObject object) {
		cardId = object.card_id;
		userId = object.user_id;
		name = object.name;
		company = object.company;
		position = object.position;
		mobile = object.mobile;
		userPhoto = object.avatar;
		sortKey = object.sork_key;
		category = object.category;
		weight = object.weight;
	}

	public String getCardId() {
		return cardId;
	}

	public int getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getCompany() {
		return company;
	}

	public String getPosition() {
		return position;
	}

	public String getMobile() {
		return mobile;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public String getSortKey() {
		return sortKey;
	}

	public int getCategory() {
		return category;
	}

	public int getWeight() {
		return weight;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	/** By sort key, so the rows of one initial come together. */
	@Override
	public int compareTo(MyFriendEntity another) {
		// Throws NullPointerException if either sortKey is null; the order is String's, by UTF-16
		// code units.
		return sortKey.compareTo(another.sortKey);
	}
}
