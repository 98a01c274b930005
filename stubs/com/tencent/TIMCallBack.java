// Stand-in for the Tencent IM SDK (old com.tencent API): result callback of an SDK call.
package com.tencent;

public interface TIMCallBack {
	void onError(int code, String desc);

	void onSuccess();
}
