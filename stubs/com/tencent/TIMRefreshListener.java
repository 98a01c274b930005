// Stand-in for the Tencent IM SDK (old com.tencent API): told when the conversation list was synchronised after login.
package com.tencent;

public interface TIMRefreshListener {
	void onRefresh();
}
