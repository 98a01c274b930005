// Stand-in for the Tencent IM SDK (old com.tencent API): the messages exchanged with one peer, with an unread mark.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
	private final TIMConversationType type;
	private final String peer;
	private final List<TIMMessage> msgs = new ArrayList<TIMMessage>();
	private int readCount;

	TIMConversation(TIMConversationType type, String peer) {
		this.type = type;
		this.peer = peer;
	}

	public TIMConversationType getType() {
		return type;
	}

	public String getPeer() {
		return peer;
	}

	public synchronized long getUnreadMessageNum() {
		return msgs.size() - readCount;
	}

	/** Marks every message up to and including msg as read; null marks all. */
	public synchronized void setReadMessage(TIMMessage msg) {
		int i = msg == null ? msgs.size() - 1 : msgs.indexOf(msg);
		if (i + 1 > readCount) {
			readCount = i + 1;
		}
	}

	/** The newest message, or null. */
	public synchronized TIMMessage getLastMsg() {
		return msgs.isEmpty() ? null : msgs.get(msgs.size() - 1);
	}

	synchronized void add(TIMMessage msg) {
		msg.conversation = this;
		msgs.add(msg);
	}
}
