// Stand-in for the Tencent IM SDK (old com.tencent API): cached group data.
package com.tencent;

public class TIMGroupCacheInfo {
	private final TIMGroupDetailInfo groupInfo;

	public TIMGroupCacheInfo(TIMGroupDetailInfo groupInfo) {
		this.groupInfo = groupInfo;
	}

	public TIMGroupDetailInfo getGroupInfo() {
		return groupInfo;
	}
}
