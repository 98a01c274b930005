/*
 * Callback through which connection state changes are pushed to the side that owns the connection.
 */
package com.valnetec.yunpian.app.chat;

import com.valnetec.yunpian.app.message_channel.xmpp.XmppState;

/**
 * 持有XMPP连接的一方（XmppManager），由连接监听器更新状态
 */
public interface XmppConn {
    void setXmppState(XmppState state);
}
