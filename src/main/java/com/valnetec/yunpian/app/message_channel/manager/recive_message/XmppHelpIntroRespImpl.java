/*
 * Stores an incoming help-intro response just as XmppHelpIntroImpl does: Msg re-serialization,
 * direction 0, status 0, delayed timestamp. It also sets the same msg_intro notice text.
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
public class XmppHelpIntroRespImpl extends XmppMsgImpl{
	@Override
	protected boolean procMsg(Message receiveMsg) {
		long ts = mXmppProtocol.getDelayTimeMillis(receiveMsg);
		String fromJid = mXmppProtocol.getJabberID(receiveMsg.getFrom());
		
		//插播到表中，并提示
		Msg inMsg = Msg.analyseMsgBody(receiveMsg.getBody());
			
		mChatDbManager.addChatMessageToDB(
				0, fromJid, Msg.toJson(inMsg), 0, 
				ts, receiveMsg.getPacketID());
		Context context = YunPianApplication.getApplication();
		setNotice(context.getResources().getString(R.string.msg_intro));
		return true;
	}
	
}
