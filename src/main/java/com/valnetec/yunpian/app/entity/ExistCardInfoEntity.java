package com.valnetec.yunpian.app.entity;

import com.valnetec.yunpian.app.database.CardItem;

import java.util.List;

/**
 * A card the server already holds for a mobile number, with its items; isRegistered is the
 * server's auth_card.
 */
public class ExistCardInfoEntity {
	private boolean isRegistered;
	private String mobile;
	private String cardId;
	private List<CardItem> cardItems;

	public ExistCardInfoEntity(boolean isRegistered, String mobile, String cardId, List<CardItem> cardItems) {
		this.isRegistered = isRegistered;
		this.mobile = mobile;
		this.cardId = cardId;
		this.cardItems = cardItems;
	}

	public boolean getIsRegistered() {
		return isRegistered;
	}

	public List<CardItem> getCardItems() {
		return cardItems;
	}
}
