/*
 * Base for the typed receivers. receiveMsg looks up the sender's Card and drops the message if
 * none exists. It then makes sure the sender is in the roster or re-subscribes, and hands the
 * message to the subclass's procMsg. plusProc shows a notification and plays a sound only when the
 * sender's card exists. Two fields carry state between these calls: mRcvCardInfo is set by
 * isCardExist and read by checkRoster, and mNotice is set inside procMsg and read by noticeShow.
 * So receiveMsg must run before checkRoster and before plusProc on the same instance.
 */
package com.valnetec.yunpian.app.message_channel.manager.recive_message;

import android.content.Context;
import android.text.TextUtils;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.entity.chat.Msg;
import com.valnetec.yunpian.app.message_channel.manager.ChatDbManager;
import com.valnetec.yunpian.app.message_channel.manager.recive_message.new_message.NewMsgNoticePrompt;
import com.valnetec.yunpian.app.message_channel.manager.recive_message.new_message.NewMsgSoundPrompt;
import com.valnetec.yunpian.app.message_channel.xmpp.XmppProtocol;
import com.valnetec.yunpian.app.util.ConfigUtil;

import org.jivesoftware.smack.packet.Message;

/**
 * 接收消息并处理逻辑的业务类
 */
public abstract class XmppMsgImpl extends IRcvChannelMsg {
	
	protected ChatDbManager mChatDbManager;
	protected XmppProtocol mXmppProtocol;
	
	private Card mRcvCardInfo;
	/**
	 * Left null or empty, noticeShow falls back to the text inside the message body.
	 */
	private String mNotice;
	
	public XmppMsgImpl() {
		mChatDbManager = new ChatDbManager();
		mXmppProtocol = new XmppProtocol();
	}
	
	//设置显示通知内容
	protected void setNotice(String notice) {
		mNotice = notice;
	}
	
	@Override
	public <K> boolean plusProc(K t) {
		boolean bret = false;
		Message receiveMsg = (Message) t;
		// The sound plays only after a notification was actually posted.
		if (this.noticeShow(receiveMsg)) {
			//声音提醒
			this.ringdone();
			bret = true;
		}
		
		return bret;
	}
	
	@Override
	public <K> boolean receiveMsg(K t) 
	{
		Message receiveMsg = (Message)t;
		//判断 名片是否存在
		//若不存在，结束
		boolean bret = false;
		// The card is looked up by the user id that ConfigUtil derives from the full sender
		// address.
		if (!isCardExist(receiveMsg)) {
			return bret;
		}
		
		//名片存在的处理
		//校验 from_jid 与对方 是否成为好友
		//否：add roster 
		//判断是否处于在线状态(检测 subTo)
		this.checkRoster(receiveMsg);
		
		//消息体处理
		//保存该消息体
		//info传递给UI
		if (this.procMsg(receiveMsg)) {
			bret = true;
		}

		return bret;
	}
	
	private boolean isCardExist(Message message) {
		boolean bret = false;
		String fromJid = message.getFrom();
		String userId = ConfigUtil.getUserId(fromJid);
		mRcvCardInfo = Card.getOneCardByOwnerId(userId);
		if (mRcvCardInfo != null) {
			bret = true;
		}
		return bret;
	}
	
	/**
	 * mSubCnt is static, so it is shared by every instance and every sender for the process
	 * lifetime. It counts only successful subscriptions.
	 */
	private static int MAX_SUB_CNT = 3;
	private static int mSubCnt = 0;
	private boolean checkRoster(Object t) {
		Message receiveMsg = (Message)t;
		String from_jid = receiveMsg.getFrom();
		// A sender not yet in the roster is added under the card's name; this needs mRcvCardInfo
		// from isCardExist.
		if (!(mXmppProtocol.isRosterExist(from_jid))) {
			//添加该 好友
			mXmppProtocol.addRoster(from_jid, mRcvCardInfo.getName());
		}
		else {
			// With a limit of 3, counts 0 to 3 still subscribe. After the fourth success the count
			// is 4 and no sender is re-subscribed again.
			if (mSubCnt > MAX_SUB_CNT) {
				// sub 超过次数
				return true;
			}
			
			{
				if (mXmppProtocol.subRosterState(from_jid)){
					//sub 成功时次数+1
					mSubCnt++;
				}
			}
			
		}
		return true;
	}

	private NewMsgNoticePrompt noticePrompt; //notification
	private NewMsgSoundPrompt soundPrompt;
	
	/**
	 * Looks up the card again and returns false if it is missing. It is public because
	 * XmppPictureImpl calls it from its download callback.
	 */
	public boolean noticeShow(Message message) {
		boolean bret = false;
		Context context  = YunPianApplication.getApplication().getBaseContext();
		noticePrompt = new NewMsgNoticePrompt(context);
		
		String fromJid = message.getFrom();
		String userId = ConfigUtil.getUserId(fromJid);
		Card card = Card.getOneCardByOwnerId(userId);
		if (card == null) {
			return bret;
		}
		String show = mNotice;
		if (TextUtils.isEmpty(mNotice)) {
			Msg msg = Msg.analyseMsgBody(message.getBody());
			show = msg.getMsg();
		}
		noticePrompt.notifyClientPrompt(userId, card.getName(), show);
		bret = true;
		return bret;
	}
	
	/**
	 * Builds a new sound prompt on each call and plays R.raw.office.
	 */
	protected void ringdone() {
		Context context = YunPianApplication.getApplication().getBaseContext();
		soundPrompt = new NewMsgSoundPrompt(context);
		soundPrompt.setRingRes(R.raw.office);
		soundPrompt.ringDone();
	}
	
	//消息体的处理，该处理延长到物理接收之后
	protected abstract boolean procMsg(Message receiveMessage);
}
