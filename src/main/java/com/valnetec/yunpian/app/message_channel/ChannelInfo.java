/*
 * Captures the logged-in user's id once, at construction, and derives the channel account from it
 * through ConfigUtil; the password is a fixed string.
 */
package com.valnetec.yunpian.app.message_channel;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.util.ConfigUtil;

/**
 * 用户在信道上的信息,账号密码
 */
public class ChannelInfo {
	private int mUserId;
	
	public ChannelInfo() {
		mUserId = YunPianApplication.getApplication().getUser_2().getUserId();
	}
	
	
	public String getAccount() {
		return ConfigUtil.getXmppUserId(mUserId+"");
	}

	
	public String getPasswd() {
		return "<XMPP_PASSWORD>";
	}

}
