/*
 * Turns Smack connection-lifecycle callbacks into XmppState values on the XmppConn given to the
 * constructor. Only the two closure callbacks change that state. The three reconnection callbacks
 * have empty bodies.
 */
package com.valnetec.yunpian.app.chat;

import com.valnetec.yunpian.app.message_channel.xmpp.XmppState;
import com.valnetec.yunpian.app.util.LogUtil;

import org.jivesoftware.smack.ConnectionListener;

public class XmppConnListener implements ConnectionListener {
    private XmppConn mXmppConn;

    public XmppConnListener(final XmppConn xmppConn) {
        this.mXmppConn = xmppConn;
    }

    @Override
    public void connectionClosed() {
        LogUtil.i( "connection closed!");
        mXmppConn.setXmppState(XmppState.CLOSED);
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        // A null exception or a null message counts as a plain close. This check comes first so
        // that the contains call below cannot hit a null message.
        if (e == null || e.getMessage() == null) {
            LogUtil.i( "connection closed without exception !");
            mXmppConn.setXmppState(XmppState.CLOSED);
            return;
        }

        LogUtil.i( "connectionClosedOnError : " + e.getMessage());
        // Only an error message containing this phrase yields RECONNECTING. For example,
        // "Connection refused" yields CLOSED.
        if (e.getMessage().contains("establishing connection with server")) {
            mXmppConn.setXmppState(XmppState.RECONNECTING);
        } else {
            mXmppConn.setXmppState(XmppState.CLOSED);
        }
    }

    @Override
    public void reconnectingIn(int i) {
    }

    @Override
    public void reconnectionSuccessful() {
    }

    @Override
    public void reconnectionFailed(Exception e) {
    }
}
