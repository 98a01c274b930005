package com.valnetec.yunpian.app.entity;

import java.util.List;

/**
 * A titled group of contacts (registered or not) for the contacts list.
 */
public class ContactsGroup {
	private int groupId;
	private String groupName;
	private List<ContactsEntity> childEntities;

	public ContactsGroup(int groupId, String groupName, List<ContactsEntity> childEntities) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.childEntities = childEntities;
	}

	public String getGroupName() {
		return groupName;
	}

	public List<ContactsEntity> getChildEntities() {
		return childEntities;
	}
}
