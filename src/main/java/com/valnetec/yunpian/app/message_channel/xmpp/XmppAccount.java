/*
 * Holds the one account name that the XMPP channel is signed in as, so login can tell whether a
 * different user needs a new session.
 */
package com.valnetec.yunpian.app.message_channel.xmpp;

import com.valnetec.yunpian.app.message_channel.ChannelAccount;

public class XmppAccount implements ChannelAccount {

	private String mUserAccount;

	@Override
	public String getAccount() {
		return mUserAccount;
	}

	@Override
	public void setUserAccount(String account) {
		if (!account.equals(mUserAccount)) {
			mUserAccount = account;
		}
	}

	@Override
	public boolean isSame(String account) {
		// A stored null name matches no account.
		return mUserAccount == null ? false : mUserAccount.equals(account);
	}

	@Override
	public void clear() {
		mUserAccount = "";
	}
}
