// Stand-in for the Tencent IM SDK (old com.tencent API): kind of conversation.
package com.tencent;

public enum TIMConversationType {
	Invalid, C2C, Group, System
}
