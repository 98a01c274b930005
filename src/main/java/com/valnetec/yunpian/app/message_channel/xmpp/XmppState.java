/*
 * Lists the connection states XmppManager tracks, each with a numeric code.
 */
package com.valnetec.yunpian.app.message_channel.xmpp;

public enum XmppState {
	CLOSED(1), CONNECTED(0), ERROR(2), RECONNECTING(3), CONNECTION_FAIL(4), CONFLICT(5);
	XmppState(int state) {
		this._state = state;
	}
	private int _state;
}
