/*
 * Contract for the current channel account: read, set, compare with a chat peer, clear.
 */
package com.valnetec.yunpian.app.message_channel;

/**
 * 信道账号
 */
public interface ChannelAccount {
	String getAccount();
	
	void setUserAccount(String account);
	
	boolean isSame(String chatWith);
	
	void clear();
}
