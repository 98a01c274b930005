/*
 * Holds one candidate friend for an exchange: the constructor fixes the recommending user, card,
 * name, avatar and company, and only isChecked can change afterwards. mobile has neither a setter
 * nor a constructor argument, so getMobile returns null as far as these methods go.
 */
package com.valnetec.yunpian.app.entity;

/**
 * A temporary friend offered for a card exchange; isChecked is the user's choice.
 */
public class TempFriendEntity {
	private boolean isChecked;
	private int recommendUserId;
	private String cardId;
	private String name;
	private String avatar;
	private String company;
	private String mobile;

	public TempFriendEntity(int recommendUserId, String cardId, String name, String avatar, String company) {
		this.recommendUserId = recommendUserId;
		this.cardId = cardId;
		this.name = name;
		this.avatar = avatar;
		this.company = company;
	}

	public boolean getIsChecked() {
		return isChecked;
	}

	public int getRecommendUserId() {
		return recommendUserId;
	}

	public String getCardId() {
		return cardId;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getCompany() {
		return company;
	}

	public String getMobile() {
		return mobile;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
