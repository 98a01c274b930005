/*
 * Listens for send failures on the XMPP connection rather than for incoming packets. It is
 * registered as a send-failure listener with the Message filter from regRcvMsgListener, and it
 * turns each failed Message back into a ContentElement on SendMsgQueue to be sent again.
 */
package com.valnetec.yunpian.app.message_channel.xmpp.msg_listener;

import com.valnetec.yunpian.app.message_channel.xmpp.XmppManager;
import com.valnetec.yunpian.app.say_say.details_page.chat.chat_queue.ContentElement;
import com.valnetec.yunpian.app.say_say.details_page.chat.chat_queue.SendMsgQueue;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * 用来处理消息发送失败处理
 */
public class XmppSndFailMsgProc extends AbstrRcvMsg {
    private XmppManager manager = XmppManager.getInstance();

    @Override
    public void setRcvMsgListener() {
        mRcvMsgListener = new IRcvMsgListener() {
            @Override
            public void onRcvMsg(Packet packet) {
                if(packet instanceof Message) {
                    Message msg = (Message)packet;
                    // 发送失败，重新放回发送队列
                    ContentElement element = new ContentElement();
                    // Only the recipient, the body and the original packet id are copied, so the
                    // retry keeps the same id; other fields such as the sender are not carried
                    // over.
                    element.setToJid(msg.getTo());
                    element.setMsgContent(msg.getBody());
                    element.setPacketId(msg.getPacketID());
                    SendMsgQueue.getInstance().addElement(element);
                }
            }
        };
    }

    @Override
    public void removeRegister() {
        manager.getConnection().removePacketSendFailureListener(this);
    }

    @Override
    public void addRegister(PacketTypeFilter filter) {
        manager.getConnection().addPacketSendFailureListener(this, filter);
    }
}
