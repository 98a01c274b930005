/*
 * Attaches this same instance to the XmppManager connection as a packet listener through
 * addRegister and detaches it through removeRegister. Every received Message goes to one
 * XmppRcvMsgProc for type dispatch and storage.
 */
package com.valnetec.yunpian.app.message_channel.xmpp.msg_listener;

import android.util.Log;

import com.valnetec.yunpian.app.message_channel.xmpp.XmppManager;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * 接收消息分两两块,一块是消息接收,一块是消息实现,均以模板模式实现,这里只需处理消息接收
 */
public class XmppMsgRcv extends AbstrRcvMsg {
    private String TAG = XmppMsgRcv.class.getName();

    /*消息TCP管理器*/
    private XmppManager mManager = XmppManager.getInstance();
    /**
     * One processor instance is reused for all incoming messages.
     */
    private XmppRcvMsgProc mRcvMsgProc = new XmppRcvMsgProc();

    @Override
    public void setRcvMsgListener() {
        mRcvMsgListener = new IRcvMsgListener() {
            @Override
            public void onRcvMsg(Packet packet) {
                // Packets other than Message are dropped silently; the filter from
                // regRcvMsgListener already admits only Message.
                if (packet instanceof Message) {
                    Log.d(TAG, "onRcvMsg message format");
                    Message msg = (Message) packet;

                    //消息处理
                    mRcvMsgProc.rcvMsgProc(msg);
                }
            }
        };
    }

    @Override
    public void removeRegister() {
        mManager.getConnection().removePacketListener(this);
    }

    @Override
    public void addRegister(PacketTypeFilter filter) {
        mManager.getConnection().addPacketListener(this, filter);
    }
}
