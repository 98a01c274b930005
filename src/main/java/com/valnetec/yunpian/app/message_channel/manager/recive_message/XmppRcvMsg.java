/*
 * Receive step for a Smack Message. A message is valid when it is not null, and a duplicate is
 * found by packet id. For a duplicate, the outgoing rows with that packet id are set to acked
 * (status 2). A new message is acked to the server. The hook then accepts it only when it has a
 * body and is not an error type.
 */
package com.valnetec.yunpian.app.message_channel.manager.recive_message;

import com.valnetec.yunpian.app.message_channel.manager.ChatDbManager;
import com.valnetec.yunpian.app.message_channel.xmpp.XmppProtocol;

import org.jivesoftware.smack.packet.Message;

/**
 * 收到的消息的处理机制
 * 校验，
 * 判断
 * 是否加为好友
 * 保存消息
 */
public class XmppRcvMsg extends AbstrRcvMsg {
	private String TAG = XmppRcvMsg.class.getName();
	
	private ChatDbManager mChatDbManager;
	private XmppProtocol mXmppProtocol;
	private Message mReceiveMsg;
	
	public XmppRcvMsg() {
		mChatDbManager = new ChatDbManager();
		mXmppProtocol = new XmppProtocol();
	}
	
	@Override
	public void setMessage(Object message) {
		// Takes any object and casts it; anything but a Message throws ClassCastException here.
		mReceiveMsg = (Message) message;
	}
	
	@Override
	public void invalidProc() {
		
	}

	@Override
	public boolean isMsgExist() {
		return mChatDbManager.isMsgExist(mReceiveMsg.getPacketID());
	}

	@Override
	public void sameMsgProc() {
		mChatDbManager.setMsgAcked(mReceiveMsg.getPacketID());
	}

	@Override
	public boolean sendAck2Server() {
		return mXmppProtocol.sendAckedMsg2Server(mReceiveMsg);
	}

	@Override
	public boolean isValid() {
		if (mReceiveMsg == null) {
			return false;
		}
		return true;
	}

	@Override
	public boolean preReceiveHook() {
		// A message with no body or of error type returns false even though the server was already
		// acked.
		if (mReceiveMsg.getBody() != null && Message.Type.error != mReceiveMsg.getType()) {
			return true;
		}
		return false;
	}
}
