/*
 * Handles an incoming text chat message. The body is parsed into a Msg to set the notice text. The
 * raw body is then stored in the chat database with the sender's JID, the delay timestamp and the
 * packet ID.
 */
package com.valnetec.yunpian.app.message_channel.manager.recive_message;

import com.valnetec.yunpian.app.entity.chat.Msg;

import org.jivesoftware.smack.packet.Message;

public class XmppTextImpl extends XmppMsgImpl {

    @Override
    protected boolean procMsg(Message message) {
        setNotice(message);

        long ts = mXmppProtocol.getDelayTimeMillis(message);
        String addFromJID = mXmppProtocol.getJabberID(message.getFrom());
        // The raw body is stored, not the text parsed out for the notice.
        mChatDbManager.addChatMessageToDB(0, addFromJID, message.getBody(), 0, ts, message.getPacketID());

        return true;
    }

    private void setNotice(Message message) {
        Msg msg = Msg.analyseMsgBody(message.getBody());
        super.setNotice(msg.getMsg());
    }

}
