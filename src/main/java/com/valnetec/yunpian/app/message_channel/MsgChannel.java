/*
 * Contract for a message channel: register an account, log in and out, and send an online message
 * tagged with a packet id.
 */
package com.valnetec.yunpian.app.message_channel;

/**
 * 信道接口
 */
public abstract class MsgChannel {
	public static final String REGISTER_PASSWD = "<XMPP_PASSWORD>";
	
	//注册一个用户
	public abstract void regNewUser(String strAccount);
	
	//信道登录
	public abstract boolean login(final String strAccount) throws Exception;
	
	//退出信道
	public abstract boolean logout();
	
	//send message
	public abstract boolean sendOnlineMessage(String receiver_name, String sndMsg, String packetID);
}
