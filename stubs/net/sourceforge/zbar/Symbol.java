/*
 * Stand-in for the ZBar bar code reader (net.sourceforge.zbar), written from the app's callers:
 * one code found in a frame, with its decoded text.
 */
package net.sourceforge.zbar;

public class Symbol {
	private final String mData;

	Symbol(String data) {
		mData = data;
	}

	public String getData() {
		return mData;
	}
}
