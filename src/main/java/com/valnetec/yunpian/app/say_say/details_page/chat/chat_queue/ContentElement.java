/*
 * Holds one outgoing message for the send queue: destination, content, packet id, numeric id and
 * an optional hook, all kept as plain values with no checks.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.chat_queue;

public class ContentElement {
	//目的地址
	protected String          mToJid;
	//消息内容
	protected String          mMsgContent;
	//消息id
	protected String          mPacketId;
	protected Integer         mId;
	//添加钩子类,在发送后,由相关规则可以调用该类的钩子函数，执行个性化设置
	protected Hook            mHook;
	
	public interface Hook {
		/**
		 * The hook starts out null, so anyone reading getHook must check for null before calling
		 * it.
		 */
		void callBack(int error_code);
	}
	//目的地址
	public void setToJid(String to_jid) {
		this.mToJid = to_jid;
	}
	//消息内容
	public void setMsgContent(String content) {
		this.mMsgContent = content;
	}

	public void setPacketId(String packet_id) {
		this.mPacketId = packet_id;
	}
	public void setHook(Hook hook) {
		this.mHook = hook;
	}
	public void setId(Integer id) {
		this.mId = id;
	}

	public Integer getId() {
		return this.mId;
	}
	public String getToJid() {
		return this.mToJid;
	}

	public String getMsgContent() {
		return this.mMsgContent;
	}

	public String getPacketId() {
		return this.mPacketId;
	}

	public Hook getHook() {
		return this.mHook;
	}
}
