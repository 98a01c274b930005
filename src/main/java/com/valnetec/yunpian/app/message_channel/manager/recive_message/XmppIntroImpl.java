/*
 * Handles a card-add request. It unwraps the IntroMsg nested in the Msg body and feeds the
 * sender's user id to a fresh IntroModel state machine through rcvReqMsg. The resulting state is
 * written back into the IntroMsg, re-serialized into the Msg and stored as an incoming unread row,
 * with the msg_intro notice.
 */
package com.valnetec.yunpian.app.message_channel.manager.recive_message;

import android.content.Context;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.cardexchange.IntroElement;
import com.valnetec.yunpian.app.activity.cardexchange.IntroModel;
import com.valnetec.yunpian.app.entity.chat.IntroMsg;
import com.valnetec.yunpian.app.entity.chat.Msg;
import com.valnetec.yunpian.app.util.ConfigUtil;

import org.jivesoftware.smack.packet.Message;

/**
 * 加名片
 */
public class XmppIntroImpl extends XmppMsgImpl{
	
	@Override
	protected boolean procMsg(Message receiveMsg) {
		long ts = mXmppProtocol.getDelayTimeMillis(receiveMsg);
		String fromJid = mXmppProtocol.getJabberID(receiveMsg.getFrom());
		
		//收到加名片的请求，更新请求状态并保存
		Msg inMsg = Msg.analyseMsgBody(receiveMsg.getBody());
		String msgContent = inMsg.getMsg();
		//加名片的具体内容[request]
		IntroMsg introMsg = IntroMsg.analyseMsgBody(msgContent);
		IntroElement reqElement = introMsg.getIntroElement();
		
		Context context = YunPianApplication.getApplication().getBaseContext();
		//add request card
		String fromUserId = ConfigUtil.getUserId(fromJid);
		// Throws NumberFormatException if the derived user id is not numeric. The exception is not
		// caught here or in receiveMsg.
		int peerUserId = Integer.parseInt(fromUserId);
		IntroModel css = new IntroModel(reqElement);
		css.getFsm().rcvReqMsg(peerUserId);
		
		// Read after rcvReqMsg, so the stored JSON carries the state reached by that transition.
		introMsg.setState(css.getFsm().fsmState());
		String introContent = IntroMsg.toJson(introMsg);
		//设置新的显示内容
		inMsg.setMsg(introContent);
		
		mChatDbManager.addChatMessageToDB(
				0, fromJid, Msg.toJson(inMsg), 0,
			ts, receiveMsg.getPacketID());
		setNotice(context.getResources().getString(R.string.msg_intro));
		return true;
	}
	
}
