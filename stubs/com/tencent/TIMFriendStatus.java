// Stand-in for the Tencent IM SDK (old com.tencent API): result of a friendship operation, used by the app only as a type.
package com.tencent;

public enum TIMFriendStatus {
	TIM_FRIEND_STATUS_SUCC
}
