/*
 * Callback that receives a connection state code and its reason.
 */
package com.valnetec.yunpian.app.xmpp.service;

public interface IConnectionStatusCallback {
	public void connectionStatusChanged(int connectedState, String reason);
}
