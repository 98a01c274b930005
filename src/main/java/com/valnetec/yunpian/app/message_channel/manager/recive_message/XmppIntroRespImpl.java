/*
 * Handles the reply to a card-add request. It unwraps the nested IntroMsg, then drives a fresh
 * IntroModel state machine with the sender's id and the state the reply carries. The new state
 * goes back into the reply. Its intro content is replaced by the machine's display text, and the
 * result is stored as an incoming unread row with the msg_intro_resp notice.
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
 * 加名片回应消息
 */
public class XmppIntroRespImpl extends XmppMsgImpl{
	@Override
	protected boolean procMsg(Message receiveMsg) {
		long ts = mXmppProtocol.getDelayTimeMillis(receiveMsg);
		String fromJid = mXmppProtocol.getJabberID(receiveMsg.getFrom());
		
		//收到加名片的回应，更新状态并保存显示内容
		Msg msg = Msg.analyseMsgBody(receiveMsg.getBody());
		
		String msgBody = msg.getMsg();
		//回应的具体内容[响应结果]
		IntroMsg respMsg = IntroMsg.analyseMsgBody(msgBody);
		IntroElement reqElement = respMsg.getIntroElement();
		
		Context context = YunPianApplication.getApplication().getBaseContext();
		String fromUserId = ConfigUtil.getUserId(fromJid);
		// A non-numeric user id throws NumberFormatException, which is not caught here or in
		// receiveMsg.
		int peerUserId = Integer.parseInt(fromUserId);
		IntroModel css = new IntroModel(reqElement);
		// The state handed to the machine is the one in the received element, not any local
		// record.
		css.getFsm().rcvRespMsg(peerUserId, reqElement.getIntroState());
		//更新 状态
		respMsg.setState(css.getFsm().fsmState());

		// Computed after rcvRespMsg, so the display text comes from the machine in its updated
		// state.
		String showContent = css.getFsm().getShowContent(respMsg.getIntroContent());
		
		//仅仅更新 respMsg 中显示内容到本地
		respMsg.setIntroContent(showContent);
		
		String introContent = IntroMsg.toJson(respMsg);
		msg.setMsg(introContent);
		
		mChatDbManager.addChatMessageToDB(
				0, fromJid, Msg.toJson(msg), 0,
				ts, receiveMsg.getPacketID());
		setNotice(context.getResources().getString(R.string.msg_intro_resp));
		return true;
		
	}
	
}
