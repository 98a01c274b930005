/*
 * Singleton that owns one Smack XMPP connection and the process's link to the chat server.
 * getConnection builds the connection lazily. reConnect connects it and registers the connection,
 * message and ping listeners, and starts the send queue the first time it succeeds. Login is done
 * by callers after reConnect. Only then do the Jpush packet senders send, since they drop packets
 * on an unauthenticated connection. destroy disconnects and marks the state CLOSED.
 */
package com.valnetec.yunpian.app.message_channel.xmpp;

import android.util.Log;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.chat.XmppConn;
import com.valnetec.yunpian.app.message_channel.manager.SendQueueContent;
import com.valnetec.yunpian.app.message_channel.packet.JpushInitPkt;
import com.valnetec.yunpian.app.message_channel.packet.JpushStatusPkt;
import com.valnetec.yunpian.app.message_channel.packet.JpushStopPkt;
import com.valnetec.yunpian.app.message_channel.xmpp.msg_listener.XmppMsgRcv;
import com.valnetec.yunpian.app.message_channel.xmpp.msg_listener.XmppPongMsgProc;
import com.valnetec.yunpian.app.util.ConfigUtil;
import com.valnetec.yunpian.app.xmpp.smack.XmppConnection;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.ping.packet.Ping;

/**
 * 持有XMPP连接：建立连接、注册连接/消息/心跳监听，并启动发送队列
 */
public class XmppManager implements XmppConn {
	private String TAG = XmppManager.class.getName();
	private static XmppManager mInstance;
	private XmppConnection mConnection;
	/**
	 * volatile because setXmppState can be called from outside the synchronized methods, and
	 * getXmppState reads it without a lock.
	 */
	private volatile XmppState mXmppState = XmppState.CLOSED;
	private XmppMsgRcv mMsgRcv;
	private XmppPongMsgProc mPongProc;
	/**
	 * Set once and never cleared, so the send queue is started at most once per process, even
	 * across destroy and reConnect.
	 */
	private boolean mSendQueueRunning = false;
	private final XmppConnectionListener mConnListener = new XmppConnectionListener(this);

	private XmppManager() {
		// Registers the Ping IQ provider once, when the singleton is built, so incoming ping
		// packets are parsed as Ping objects before any listener is registered.
		ProviderManager.getInstance().addIQProvider(Ping.ELEMENT, Ping.NAMESPACE, Ping.class);
	}

	public static synchronized XmppManager getInstance() {
		if (mInstance == null) {
			mInstance = new XmppManager();
		}
		return mInstance;
	}

	/** 服务器 ConfigUtil.getXmppServer()，域为 ConfigUtil.getXmppDomain() 去掉 "@"，端口 5222 */
	public synchronized XmppConnection getConnection() {
		// The configuration is read only on the first call. Later calls return the same connection
		// even if ConfigUtil's server or domain changes.
		if (mConnection == null) {
			ConnectionConfiguration config = new ConnectionConfiguration(ConfigUtil.getXmppServer(), 5222,
					ConfigUtil.getXmppDomain().replace("@", ""));
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			config.setReconnectionAllowed(true);
			config.setSendPresence(true);
			mConnection = new XmppConnection(config);
		}
		return mConnection;
	}

	public XmppState getXmppState() {
		return mXmppState;
	}

	@Override
	public void setXmppState(XmppState state) {
		Log.d(TAG, "xmpp state " + state);
		mXmppState = state;
	}

	/**
	 * 断开已有的会话（如已登录）并重新连接；成功后注册消息和心跳监听，首次还会启动发送队列。登录由调用方完成
	 */
	public synchronized void reConnect() {
		XmppConnection connection = getConnection();
		try {
			// An authenticated session is dropped first, so the connect that follows starts a new
			// session the caller must log into again.
			if (connection.isAuthenticated()) {
				connection.disconnect();
			}
			if (!connection.isConnected()) {
				connection.connect();
			}
			// Smack takes connection listeners only while connected
			connection.addConnectionListener(mConnListener);
			// The message and pong processors are created once and reused. Each reConnect
			// registers them again on the current connection.
			if (mMsgRcv == null) {
				mMsgRcv = new XmppMsgRcv();
				mPongProc = new XmppPongMsgProc();
			}
			mMsgRcv.regRcvMsgListener();
			mPongProc.regRcvMsgListener();
			setXmppState(XmppState.CONNECTED);
			// The flag is set before runSendQueue is called, so a second reConnect does not start
			// a second queue.
			if (!mSendQueueRunning) {
				mSendQueueRunning = true;
				new SendQueueContent().runSendQueue();
			}
		} catch (XMPPException e) {
			Log.d(TAG, "reConnect " + e.getMessage());
			// A failed connect or disconnect leaves state CONNECTION_FAIL. Listeners registered
			// before the failure stay registered.
			setXmppState(XmppState.CONNECTION_FAIL);
		}
	}

	public synchronized void destroy() {
		if (mPongProc != null) {
			mPongProc.removeRegister();
		}
		if (mConnection != null && mConnection.isConnected()) {
			mConnection.disconnect();
		}
		setXmppState(XmppState.CLOSED);
	}

	/**
	 * These three senders build a packet addressed from the current user's jid and send it only
	 * when the connection exists and is authenticated. Otherwise the packet is discarded silently.
	 */
	public void sendJpushInit() {
		sendIfAuthenticated(new JpushInitPkt(getMyJid()));
	}

	public void sendJpushStop() {
		sendIfAuthenticated(new JpushStopPkt(getMyJid()));
	}

	public void sendJpushStatus(int status) {
		sendIfAuthenticated(new JpushStatusPkt(getMyJid(), status));
	}

	public void regRosterListener(RosterListener listener) {
		getConnection().getRoster().addRosterListener(listener);
	}

	public void regFileTransferListener(FileTransferListener listener) {
		// A new FileTransferManager is created for each registration, and getConnection may create
		// the connection as a side effect.
		new FileTransferManager(getConnection()).addFileTransferListener(listener);
	}

	private String getMyJid() {
		// Depends on YunPianApplication having a current user. The user id is turned into a full
		// jid by ConfigUtil.
		return ConfigUtil.getXmppJid(YunPianApplication.getApplication().getUser_2().getUserId());
	}

	private void sendIfAuthenticated(Packet packet) {
		if (mConnection != null && mConnection.isAuthenticated()) {
			mConnection.sendPacket(packet);
		}
	}
}
