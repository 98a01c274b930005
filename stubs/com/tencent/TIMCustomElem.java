// Stand-in for the Tencent IM SDK (old com.tencent API): element carrying the application's own bytes.
package com.tencent;

public class TIMCustomElem extends TIMElem {
	private byte[] data = new byte[0];

	public TIMCustomElem() {
		type = TIMElemType.Custom;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
