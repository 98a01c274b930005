package com.valnetec.yunpian.app.xmpp.smack;

import com.valnetec.yunpian.app.util.ConfigUtil;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * XMPP连接：发送失败（连接已断开）的包交给发送失败监听器
 */
public class XmppConnection extends XMPPConnection {

	/** 文件服务器地址和端口；系统属性 yunpian.file_host / yunpian.file_port 可改（本机运行、测试） */
	public static String SERVER_HOST = System.getProperty("yunpian.file_host", ConfigUtil.getXmppServer());
	public static int SERVER_PORT = Integer.getInteger("yunpian.file_port", 10012);

	private final Map<PacketListener, PacketFilter> mSendFailListeners = new ConcurrentHashMap<PacketListener, PacketFilter>();

	public XmppConnection(ConnectionConfiguration config) {
		super(config);
	}

	public void addPacketSendFailureListener(PacketListener listener, PacketFilter filter) {
		// one listener of a kind: each XmppProtocol registers its own
		for (PacketListener l : mSendFailListeners.keySet()) {
			if (l.getClass() == listener.getClass()) {
				mSendFailListeners.remove(l);
			}
		}
		mSendFailListeners.put(listener, filter);
	}

	public void removePacketSendFailureListener(PacketListener listener) {
		mSendFailListeners.remove(listener);
	}

	@Override
	public void sendPacket(Packet packet) {
		try {
			super.sendPacket(packet);
		} catch (IllegalStateException e) {
			for (Map.Entry<PacketListener, PacketFilter> entry : mSendFailListeners.entrySet()) {
				if (entry.getValue().accept(packet)) {
					entry.getKey().processPacket(packet);
				}
			}
		}
	}

	/**
	 * Smack 3.2.1's packet writer can miss the wake-up its shutdown sends; it then never ends the stream and the
	 * shutdown waits on the reader for ever. The writer is woken once more, which lets it end.
	 */
	@Override
	protected void shutdown(Presence unavailablePresence) {
		final String writer = "Smack Packet Writer (" + connectionCounterValue + ")";
		Thread wake = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					return;
				}
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					if (t.getName().equals(writer)) {
						t.interrupt();
					}
				}
			}
		};
		wake.setDaemon(true);
		wake.start();
		super.shutdown(unavailablePresence);
	}
}
