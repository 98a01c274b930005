/*
 * Callback that receives each packet passed on by AbstrRcvMsg.processPacket.
 */
package com.valnetec.yunpian.app.message_channel.xmpp.msg_listener;

import org.jivesoftware.smack.packet.Packet;

public interface IRcvMsgListener {
    public void onRcvMsg(Packet packet);
}
