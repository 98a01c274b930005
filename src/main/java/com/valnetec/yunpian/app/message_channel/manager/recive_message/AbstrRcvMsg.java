/*
 * Template for handling one received message. receive stores the input, rejects it if invalid, and
 * then takes one of two branches. A message already stored gets the duplicate handling. A new one
 * is acked to the server and passed to the hook. Only the hook's result is returned; invalid and
 * duplicate messages return false.
 */
package com.valnetec.yunpian.app.message_channel.manager.recive_message;

import android.util.Log;

/**
 * 接收消息的基类
 */
public abstract class AbstrRcvMsg<K> {
	private String TAG = AbstrRcvMsg.class.getName();

	//带上入参
	public abstract void setMessage(K t);
	
	//校验信息的有效性
	public abstract boolean isValid();
	
	//无效处理
	public abstract void invalidProc();
	
	//本地是否存在该消息
	public abstract boolean isMsgExist();
	
	//存在时的处理
	public abstract void sameMsgProc();
	
	//发送ACK情况
	public abstract boolean sendAck2Server();
	
	//Post处理
	public abstract boolean preReceiveHook();
	
	//消息处理
	public final boolean receive(K t) {
		Log.d("xMPP" +TAG, "receive");
		boolean bret = false;
		
		setMessage(t);
		
		//校验信息的有效性
		if (!(this.isValid())) {
			this.invalidProc();
			return bret;
		}
		
		//本地是否存在该消息
		if (this.isMsgExist()) {
			this.sameMsgProc();
		}
		else {
			// The ack result is ignored; the hook runs whether or not the ack succeeded.
			this.sendAck2Server();
			bret = this.preReceiveHook();
		}
		
		return bret;
	}
}
