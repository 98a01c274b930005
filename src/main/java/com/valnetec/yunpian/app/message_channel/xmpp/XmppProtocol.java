/*
 * Implements the message channel over XMPP on the shared XmppManager connection: login, in-band
 * account registration, chat sending, delivery receipts, roster entries and presence
 * subscriptions. Login records the signed-in name in an XmppAccount so the same user is not signed
 * in twice. When a send finds the connection down or unauthenticated, it hands off to
 * XmppReconnectAlarm and reports false.
 */
package com.valnetec.yunpian.app.message_channel.xmpp;

import android.util.Log;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.information.YYNewsService;
import com.valnetec.yunpian.app.message_channel.MsgChannel;
import com.valnetec.yunpian.app.message_channel.xmpp.msg_listener.AbstrRcvMsg;
import com.valnetec.yunpian.app.message_channel.xmpp.msg_listener.XmppSndFailMsgProc;
import com.valnetec.yunpian.app.util.ConfigUtil;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.packet.DelayInformation;

import java.util.HashMap;
import java.util.Map;

public class XmppProtocol extends MsgChannel {

	public static final String XMPP_IDENTITY_NAME = "XMPP";
	private String TAG = XmppProtocol.class.getName();
	private XmppManager mXmppManager;
	private XmppAccount mAccount;
	private XmppReconnectAlarm mReconnectAlarm;

	/**
	 * Calls getConnection up front and discards the result, then registers the send-failure
	 * handler once per instance.
	 */
	public XmppProtocol() {
		mXmppManager = XmppManager.getInstance();
		mXmppManager.getConnection();
		regSendFailListener();
		mAccount = new XmppAccount();
	}

	/**
	 * Reconnects and signs in when the state is not CONNECTED, or when it is CONNECTED but the
	 * stored account differs; a matching connected account skips login. The result is the
	 * connection's authenticated flag, and login exceptions propagate.
	 */
	@Override
	public boolean login(String userAccount) throws Exception {

		String userPasswd = REGISTER_PASSWD;
		XmppState state = mXmppManager.getXmppState();
		if (XmppState.CONNECTED != state) {
			mXmppManager.reConnect();
			mXmppManager.getConnection().login(userAccount, userPasswd, XMPP_IDENTITY_NAME);
			// The account is recorded only after login returns, so a thrown login leaves the
			// previous name in place.
			mAccount.setUserAccount(userAccount);
		} else {
			if (!mAccount.isSame(userAccount)) {
				mXmppManager.reConnect();
				mXmppManager.getConnection().login(userAccount, userPasswd, XMPP_IDENTITY_NAME);
				mAccount.setUserAccount(userAccount);
			}
		}
		return mXmppManager.getConnection().isAuthenticated();
	}

	public void jpushInit() {
		mXmppManager.sendJpushInit();
		mXmppManager.sendJpushStop();
	}
	
	public void jpushStatus(int type) {
		mXmppManager.sendJpushStatus(type);
	}

	public void jpushStop() {
		mXmppManager.sendJpushStop();
	}

	@Override
	public boolean logout() {
		mXmppManager.destroy();
		return true;
	}

	/**
	 * Builds a chat message from the current user's JID with the caller's packet ID and sends it
	 * only when connected and authenticated; otherwise it starts a re-login and returns false.
	 */
	@Override
	public boolean sendOnlineMessage(String userAccountId, String msgBody, String packetId) {
		int userId = YunPianApplication.getApplication().getUser_2().getUserId();

		Message newMessage = new Message(userAccountId, Message.Type.chat);
		String from = ConfigUtil.getXmppJid(userId);
		newMessage.setFrom(from);
		newMessage.setBody(msgBody);
		newMessage.setPacketID(packetId);

		XmppState state = mXmppManager.getXmppState();
		boolean isSucceed = false;
		if (XmppState.CONNECTED == state && mXmppManager.getConnection().isAuthenticated()) {
			// A presence subscription goes to the recipient before each message.
			subRosterState(userAccountId);
			mXmppManager.getConnection().sendPacket(newMessage);
			isSucceed = true;
		} else {
			// connect and sign in again (a connect alone left the session unauthenticated)
			if (mReconnectAlarm == null) {
				mReconnectAlarm = new XmppReconnectAlarm(mXmppManager);
			}
			mReconnectAlarm.login();
		}
		return isSucceed;
	}

	/**
	 * Registers usernameString as an XMPP user with an in-band registration IQ and blocks until
	 * the reply arrives or the Smack packet reply timeout passes.
	 */
	@Override
	public void regNewUser(String usernameString) {

		String userPasswd = REGISTER_PASSWD;
		Registration reg = new Registration();
		reg.setType(IQ.Type.SET);
		reg.setTo(mXmppManager.getConnection().getServiceName());
		String xmpp_user = ConfigUtil.getXmppUserId(usernameString);
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("username", xmpp_user);
		attributes.put("password", userPasswd);
		attributes.put("android", "geolo_createUser_android");
		reg.setAttributes(attributes);
		// The collector is created before the packet is sent, so a reply matched by packet ID
		// cannot arrive unseen.
		PacketFilter filter = new AndFilter(new PacketIDFilter(reg.getPacketID()), new PacketTypeFilter(IQ.class));
		PacketCollector collector = mXmppManager.getConnection().createPacketCollector(filter);
		mXmppManager.getConnection().sendPacket(reg);

		IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		// Stop queuing results
		collector.cancel();
		// A null result means the timeout passed with no reply; errors other than a 409 conflict
		// are logged.
		if (result == null) {
			Log.e("xmppMainRegiter", "No response from server.");
		} else if (result.getType() == IQ.Type.ERROR) {
			if (result.getError().toString().equalsIgnoreCase("conflict(409)")) {
			} else {
				Log.e("xmppMainRegiter", "Registration failed: " + result.getError());
			}
		} else if (result.getType() == IQ.Type.RESULT) {
			Log.d("xmppMainRegiter", "恭喜你注册成功");
		}
	}

	@SuppressWarnings("unused")
	private void regRosterListener() {
		RosterListener listener = new XmppRosterListener();
		mXmppManager.regRosterListener(listener);
	}

	@SuppressWarnings("unused")
	private void regFileTransferListener() {
		FileTransferListener listener = new XmppFileTransferListener();
		mXmppManager.regFileTransferListener(listener);
	}

	private void regSendFailListener() {
		AbstrRcvMsg rcvMsg = new XmppSndFailMsgProc();
		rcvMsg.regRcvMsgListener();
	}

	/**
	 * Sends a bodiless receipt with the received message's packet ID, from the bare form of its
	 * recipient. The send runs on a new thread, so true means only that it was started while
	 * authenticated.
	 */
	public boolean sendAckedMsg2Server(Message msg) {
		String fromJID = getJabberID(msg.getTo());
		// Every '@' in the domain becomes '.', e.g. "@chat.local" gives the address
		// "receipt.chat.local".
		final Message newMessage = new Message("receipt" + ConfigUtil.getXmppDomain().replace('@', '.'), Message.Type.chat);
		newMessage.setBody(null);
		newMessage.setPacketID(msg.getPacketID());
		newMessage.setFrom(fromJID);
		boolean isSucceed = false;
		if (mXmppManager.getConnection().isAuthenticated()) {
			Log.d(TAG, "sendAckedMsg2Server : SUCCESS");
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					mXmppManager.getConnection().sendPacket(newMessage);
				}
			});
			thread.start();
			isSucceed = true;
		} else {
			XmppReconnectAlarm reconnectAlarm = new XmppReconnectAlarm(mXmppManager);
			reconnectAlarm.login();
		}
		return isSucceed;

	}

	/**
	 * Strips the resource and lowercases, e.g. "User7@host/XMPP" gives "user7@host"; a string
	 * without '/' is only lowercased.
	 */
	public String getJabberID(String userAccountId) {
		String singleUserAcc = userAccountId.split("/")[0].toLowerCase();
		return singleUserAcc;
	}

	/**
	 * On the shared news executor it adds the roster entry, waits 200 ms, then requests a presence
	 * subscription; exceptions are logged and dropped.
	 */
	public void addRoster(final String userJid, final String alias) {
		YYNewsService.executor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					addRosterEntry(userJid, alias, null);
					Thread.sleep(200);

					subRosterState(userJid);
				} catch (Exception e) {
					Log.d(TAG, "addRoster " + e.getMessage());
				}
			}
		});
	}

	private void addRosterEntry(String userAccount, String alias, String group) {
		Roster roster = mXmppManager.getConnection().getRoster();

		try {
			// a roster item is a bare JID
			roster.createEntry(getJabberID(userAccount), alias, new String[] { group });
		} catch (XMPPException e) {
			Log.d(TAG, "addRosterEntry " + e.getMessage());
		}
	}

	/**
	 * Returns false without sending when there is no connection or it is not authenticated.
	 */
	public boolean subRosterState(String fromJID) {
		Log.d("Roster", "subRosterState: JID is " + fromJID);
		Presence subscription = new Presence(Presence.Type.subscribe);
		subscription.setTo(fromJID);
		if (mXmppManager.getConnection() != null && mXmppManager.getConnection().isAuthenticated()) {
			mXmppManager.getConnection().sendPacket(subscription);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 是否已存在roster列表中
	 */
	public boolean isRosterExist(String userAccount) {
		return mXmppManager.getConnection().getRoster().getEntry(userAccount) != null;
	}

	/**
	 * Reads the send time from the urn:xmpp:delay extension, falls back to the jabber:x:delay one,
	 * and uses the current time when neither is present, so live messages are stamped on arrival.
	 */
	public long getDelayTimeMillis(Message msg) {
		DelayInformation timestamp = (DelayInformation) msg.getExtension("delay", "urn:xmpp:delay");
		if (timestamp == null) {
			timestamp = (DelayInformation) msg.getExtension("x", "jabber:x:delay");
		}
		// 获取延时时间
		return timestamp != null ? timestamp.getStamp().getTime() : System.currentTimeMillis();
	}

}
