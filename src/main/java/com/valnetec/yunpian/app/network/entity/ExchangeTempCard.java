/*
 * Collects user and card id pairs as two-key string maps in insertion order, storing the user id
 * as decimal text; getCardList returns the live list itself.
 */
package com.valnetec.yunpian.app.network.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExchangeTempCard {
	private List<Map<String, String>> cardList = new ArrayList<>();
	
	public void addUserInfo(int userid, String cardid) {
		Map<String, String> info = new HashMap<>();
		info.put("user_id", "" + userid);
		info.put("card_id", cardid);
		cardList.add(info);
	}
	
	public List<Map<String, String>> getCardList() {
		return cardList;
	}
}
