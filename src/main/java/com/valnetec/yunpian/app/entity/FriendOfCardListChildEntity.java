/*
 * Carries what the list screen shows about one second-degree contact. Only mobile and the
 * show-connection flag have setters, so every other field holds null, 0 or false as far as these
 * methods go.
 */
package com.valnetec.yunpian.app.entity;

/**
 * A friend of a friend in the second-degree list.
 */
public class FriendOfCardListChildEntity {
	private String name;
	private int connetcions;
	private int weight;
	private String cardId;
	private int recommendUserId;
	private int type;
	private String avatar;
	private String company;
	private String position;
	private String mobile;
	/**
	 * Starts false and changes only through setIsShowConnectionValue.
	 */
	private boolean isShowConnectionValue;

	public String getName() {
		return name;
	}

	public int getConnetcions() {
		return connetcions;
	}

	public int getWeight() {
		return weight;
	}

	public String getCardId() {
		return cardId;
	}

	public int getRecommendUserId() {
		return recommendUserId;
	}

	public int getType() {
		return type;
	}

	public String getAvatar() {
		return avatar;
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

	public boolean getIsShowConnectionValue() {
		return isShowConnectionValue;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setIsShowConnectionValue(boolean isShowConnectionValue) {
		this.isShowConnectionValue = isShowConnectionValue;
	}
}
