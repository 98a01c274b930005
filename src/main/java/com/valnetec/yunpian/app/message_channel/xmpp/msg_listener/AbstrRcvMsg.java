/*
 * Template for Smack packet listeners. regRcvMsgListener first drops any earlier registration,
 * then lets the subclass install mRcvMsgListener, then registers with a filter for Message
 * packets. processPacket passes each non-null packet to that listener.
 */
package com.valnetec.yunpian.app.message_channel.xmpp.msg_listener;

import android.util.Log;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * 用来处理收到的消息,使用时需实例化并添加规则,这里只管消息处理
 */
public abstract class AbstrRcvMsg implements PacketListener {
    private String TAG = AbstrRcvMsg.class.getName();

    protected IRcvMsgListener mRcvMsgListener;

    @Override
    public final void processPacket(Packet packet) {
        Log.d(TAG, "processPacket come in");
        if (null != packet) {
            // mRcvMsgListener must already be set by setRcvMsgListener when packets arrive, which
            // regRcvMsgListener ensures by calling it before addRegister.
            mRcvMsgListener.onRcvMsg(packet);
        }
    }

    public final void regRcvMsgListener() {
        //每次注册之前,删除之前的注册
        removeRegister();

        //设置消息监听器
        setRcvMsgListener();

        /*--管理器会话:注册消息监听器,规定只接收Message消息 --*/
        PacketTypeFilter filter = new PacketTypeFilter(Message.class);

        //添加到监听器列表
        addRegister(filter);
    }

    public abstract void addRegister(PacketTypeFilter filter);

    public abstract void removeRegister();

    //设置消息监听器
    abstract public void setRcvMsgListener();
}
