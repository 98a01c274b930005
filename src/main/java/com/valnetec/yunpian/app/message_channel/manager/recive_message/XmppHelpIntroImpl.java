/*
 * Stores an incoming help-intro message. The Smack body is re-parsed and re-serialized through
 * Msg, and the row gets direction 0, status 0, the sender's bare JID and the delayed timestamp. It
 * then sets the msg_intro notice text, which noticeShow uses later.
 */
package com.valnetec.yunpian.app.message_channel.manager.recive_message;

import android.content.Context;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.entity.chat.Msg;

import org.jivesoftware.smack.packet.Message;

/**
 * 接头暗号
 */
public class XmppHelpIntroImpl extends XmppMsgImpl{
	@Override
	protected boolean procMsg(Message receiveMsg) {
		long ts = mXmppProtocol.getDelayTimeMillis(receiveMsg);
		String fromJid = mXmppProtocol.getJabberID(receiveMsg.getFrom());
		
		Msg inMsg = Msg.analyseMsgBody(receiveMsg.getBody());
		mChatDbManager.addChatMessageToDB(
				0, fromJid, Msg.toJson(inMsg), 0, 
				ts, receiveMsg.getPacketID());
		//插播到表中，并提示
		Context context = YunPianApplication.getApplication();
		setNotice(context.getResources().getString(R.string.msg_intro));
		return true;
	}
}
