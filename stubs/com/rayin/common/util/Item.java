/*
 * Stand-in for the Rayin business-card OCR SDK (com.rayin.common), written from the app's callers:
 * one recognised field of a card (key such as NAME or MOBILE, and its text).
 */
package com.rayin.common.util;

public class Item {
	private final String mKey;
	private final String mValue;

	public Item(String key, String value) {
		mKey = key;
		mValue = value;
	}

	public String getKey() {
		return mKey;
	}

	public String getValue() {
		return mValue;
	}
}
