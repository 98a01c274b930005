// Stand-in for the Tencent IM SDK (old com.tencent API): one element of a message.
package com.tencent;

public class TIMElem {
	protected TIMElemType type = TIMElemType.Invalid;

	public TIMElemType getType() {
		return type;
	}
}
