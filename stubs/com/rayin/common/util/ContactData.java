/*
 * Stand-in for the Rayin business-card OCR SDK (com.rayin.common), written from the app's callers:
 * the fields recognised on one card.
 */
package com.rayin.common.util;

import java.util.ArrayList;
import java.util.List;

public class ContactData {
	private final List<Item> mItems;

	public ContactData(List<Item> items) {
		mItems = items;
	}

	/** The items whose key is one of keys (ignoring case), in recognition order. */
	public ArrayList<Item> getByKeys(String[] keys) {
		ArrayList<Item> found = new ArrayList<Item>();
		for (Item item : mItems) {
			for (String key : keys) {
				if (key.equalsIgnoreCase(item.getKey())) {
					found.add(item);
					break;
				}
			}
		}
		return found;
	}
}
