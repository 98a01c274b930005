package com.valnetec.yunpian.app.entity;

/**
 * One contact way of a user: itemType is the Entry mime type code (10-13 company and address,
 * 30-36 phones, mail, IM, web). Ordered by type.
 */
public class ContactWayEntity implements Comparable<ContactWayEntity> {
	private int uid;
	private int itemType;
	private String itemValue;

	public ContactWayEntity(int uid, int itemType, String itemValue) {
		this.uid = uid;
		this.itemType = itemType;
		this.itemValue = itemValue;
	}

	public int getUid() {
		return uid;
	}

	public int getItemType() {
		return itemType;
	}

	public String getItemValue() {
		return itemValue;
	}

	@Override
	public int compareTo(ContactWayEntity another) {
		return itemType - another.itemType;
	}
}
