// Stand-in for the Tencent IM SDK (old com.tencent API): account status pushed by the IM service.
package com.tencent;

public interface TIMUserStatusListener {
	void onForceOffline();

	void onUserSigExpired();
}
