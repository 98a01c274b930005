// Stand-in for the Tencent IM SDK (old com.tencent API): a message made of elements, in one conversation.
package com.tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class TIMMessage {
	private static final AtomicLong SEQ = new AtomicLong();
	private final List<TIMElem> elems = new ArrayList<TIMElem>();
	private final long uniqueId = SEQ.incrementAndGet();
	private long timestamp = System.currentTimeMillis() / 1000;
	TIMConversation conversation;

	/** Returns 0 on success, as the SDK does. */
	public int addElement(TIMElem elem) {
		elems.add(elem);
		return 0;
	}

	public long getElementCount() {
		return elems.size();
	}

	public TIMElem getElement(int i) {
		return elems.get(i);
	}

	public TIMConversation getConversation() {
		return conversation;
	}

	public String getMsgId() {
		return String.valueOf(uniqueId);
	}

	public long getMsgUniqueId() {
		return uniqueId;
	}

	/** Seconds. */
	public long timestamp() {
		return timestamp;
	}
}
