// Stand-in for the Tencent IM SDK (old com.tencent API): receives the messages the IM service delivers.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
	/** Returns true to stop later listeners from seeing the messages. */
	boolean onNewMessages(List<TIMMessage> msgs);
}
