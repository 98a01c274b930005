// Stand-in for the Tencent IM SDK (old com.tencent API): an in-memory sign-in and IM service.
// Login needs a non-empty signature; the conversations hold the messages the host side hands in
// through receiveMessage(), as the SDK's network would; forceOffline() plays the server kicking the
// account out. Callbacks run on the main thread, as the SDK's do.
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
	private static final TIMManager INSTANCE = new TIMManager();
	/** The SDK's error code for a rejected signature. */
	public static final int ERR_USER_SIG = 70001;

	private final List<TIMMessageListener> msgListeners = new CopyOnWriteArrayList<TIMMessageListener>();
	private final List<TIMConversation> conversations = new CopyOnWriteArrayList<TIMConversation>();
	private TIMUserStatusListener statusListener;
	private TIMRefreshListener refreshListener;
	private volatile String loginUser = "";
	private Context context;

	public static TIMManager getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public void login(int sdkAppId, final TIMUser user, final String userSig, final TIMCallBack cb) {
		post(new Runnable() {
			@Override
			public void run() {
				if (context == null || userSig == null || userSig.length() == 0) {
					cb.onError(ERR_USER_SIG, context == null ? "sdk not initialized" : "invalid user sig");
					return;
				}
				loginUser = user.getIdentifier();
				cb.onSuccess();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}
		});
	}

	public void logout(final TIMCallBack cb) {
		post(new Runnable() {
			@Override
			public void run() {
				loginUser = "";
				conversations.clear();
				if (cb != null) {
					cb.onSuccess();
				}
			}
		});
	}

	/** "" while logged out. */
	public String getLoginUser() {
		return loginUser;
	}

	public void setUserStatusListener(TIMUserStatusListener listener) {
		statusListener = listener;
	}

	public void setRefreshListener(TIMRefreshListener listener) {
		refreshListener = listener;
	}

	public void addMessageListener(TIMMessageListener listener) {
		msgListeners.add(listener);
	}

	public long getConversationCount() {
		return conversations.size();
	}

	public TIMConversation getConversationByIndex(long index) {
		return conversations.get((int) index);
	}

	public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
		for (TIMConversation c : conversations) {
			if (c.getType() == type && c.getPeer().equals(peer)) {
				return c;
			}
		}
		TIMConversation c = new TIMConversation(type, peer);
		conversations.add(c);
		return c;
	}

	public synchronized boolean deleteConversation(TIMConversationType type, String peer) {
		for (TIMConversation c : conversations) {
			if (c.getType() == type && c.getPeer().equals(peer)) {
				return conversations.remove(c);
			}
		}
		return false;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** Pending group-join requests; this stand-in keeps no groups, so there are none. */
	public List<TIMGroupPendencyItem> getGroupPendencies() {
		return Collections.emptyList();
	}

	/** Host side: a message from peer arrives for the logged-in user. Dropped while logged out. */
	public void receiveMessage(final TIMConversationType type, final String peer, final TIMMessage msg) {
		post(new Runnable() {
			@Override
			public void run() {
				if (loginUser.length() == 0) {
					return;
				}
				getConversation(type, peer).add(msg);
				List<TIMMessage> msgs = Collections.singletonList(msg);
				for (TIMMessageListener l : msgListeners) {
					if (l.onNewMessages(msgs)) {
						break;
					}
				}
			}
		});
	}

	/** Host side: the account logged in elsewhere. */
	public void forceOffline() {
		post(new Runnable() {
			@Override
			public void run() {
				loginUser = "";
				if (statusListener != null) {
					statusListener.onForceOffline();
				}
			}
		});
	}
}
