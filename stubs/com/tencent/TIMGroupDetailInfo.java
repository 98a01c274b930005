// Stand-in for the Tencent IM SDK (old com.tencent API): a group's id and name.
package com.tencent;

public class TIMGroupDetailInfo {
	private final String groupId;
	private final String groupName;

	public TIMGroupDetailInfo(String groupId, String groupName) {
		this.groupId = groupId;
		this.groupName = groupName;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}
}
