package com.valnetec.yunpian.app.message_channel.manager.recive_message;

/**
 * 信道 XMPP 接收 消息;接口;
 * 分别对子类的不同消息体进行不同的处理;
 * 加逻辑处理
 */
public abstract class IRcvChannelMsg {
	/**
	 * XmppMsgImpl casts t to Message, so any other type fails there.
	 */
	public abstract <K> boolean receiveMsg(K t); 
	
	public abstract <K> boolean plusProc(K t);
}
