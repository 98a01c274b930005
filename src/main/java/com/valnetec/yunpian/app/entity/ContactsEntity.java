/*
 * Holds one phone-book contact, built from its id, name, mobile, sort key, card id and
 * registration flag. The card and flag can be updated later through setters, and nick name and
 * user id are filled the same way. compareTo orders contacts by their sortkey string, so sorting a
 * list brings equal keys together.
 */
package com.valnetec.yunpian.app.entity;

/**
 * A phone-book contact with a mobile number; once matched with a registered user it carries that
 * user's id, name and card. Ordered by sort key.
 */
public class ContactsEntity implements Comparable<ContactsEntity> {
	private int contactId;
	private String contacName;
	private String mobile;
	private String sortkey;
	private String cardId;
	private boolean isRegistered;
	/**
	 * nickName and userId are not set by the constructor, so they stay null and 0 until their
	 * setters run.
	 */
	private String nickName;
	private int userId;

	public ContactsEntity(int contactId, String contacName, String mobile, String sortkey, String cardId, boolean isRegistered) {
		this.contactId = contactId;
		this.contacName = contacName;
		this.mobile = mobile;
		this.sortkey = sortkey;
		this.cardId = cardId;
		this.isRegistered = isRegistered;
	}

	public int getContactId() {
		return contactId;
	}

	public String getContacName() {
		return contacName;
	}

	public String getMobile() {
		return mobile;
	}

	public String getSortkey() {
		return sortkey;
	}

	public String getCardId() {
		return cardId;
	}

	public boolean getIsRegistered() {
		return isRegistered;
	}

	public String getNickName() {
		return nickName;
	}

	public int getUserId() {
		return userId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public void setIsRegistered(boolean isRegistered) {
		this.isRegistered = isRegistered;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	@Override
	public int compareTo(ContactsEntity another) {
		// Plain String.compareTo, case-sensitive and by UTF-16 code units; a null sortkey on
		// either side throws NullPointerException.
		return sortkey.compareTo(another.sortkey);
	}
}
