/*
 * String constants naming two special contact types and the fixed JIDs that go with them.
 */
package com.valnetec.yunpian.app.xmpp.chat_message;

public class RosterType {
	
	//联系人类型
	public static final String NEW_FRIEND = "new_friend";
	public static final String INFORMATION = "information";
	
	public static final String NEW_FRIEND_JID = "new_friend@203.0.113.10";
	public static final String INFORMATION_JID = "information@203.0.113.10";
}
