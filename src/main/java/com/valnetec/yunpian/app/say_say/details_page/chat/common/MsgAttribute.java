/*
 * Integer codes for chat message kind, direction and state, each group counting up from its base,
 * e.g. TEMP is 1001 and PERSISTENT 1002; the fields are mutable statics.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.common;

public class MsgAttribute {
	//聊天信息属性
	public static int CHAT_MSG_COMMEN = 1000;
	public static int CHAT_MSG_TEMP = CHAT_MSG_COMMEN+1;
	public static int CHAT_MSG_PERSISTENT = CHAT_MSG_TEMP+1;
	//聊天信息方向
	public static int CHAT_MSG_DIRECTION_IN = 500;
	public static int CHAT_MSG_DIRECTION_OUT = CHAT_MSG_DIRECTION_IN+1;
	//聊天信息状态
	public static int CHAT_MSG_STATE_SUCC = 1500;
	public static int CHAT_MSG_STATE_REFUSED = CHAT_MSG_STATE_SUCC+1;
	public static int CHAT_MSG_STATE_FAIL = CHAT_MSG_STATE_REFUSED+1;
	public static int CHAT_MSG_STATE_WAIT = CHAT_MSG_STATE_FAIL+1;
	
	
}
