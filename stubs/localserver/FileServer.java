/*
 * Part of the server replacement: the chat's file server (MINA, 127.0.0.1, port from yunpian.file_port, a free one
 * when unset, then written back to that property). It reads what com.file.transfer.client sends: frames of
 * int length | int type | ..., type 1 = int header length | JSON header (requestId, fileSize, fileType), type 2 =
 * long requestId | int length | bytes. After the header and after each piece it answers int length | JSON
 * {requestId, process}; once all bytes are in, process 100 with fileDownloadUrl, where AppServer serves the file.
 */
package localserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

class FileServer extends IoHandlerAdapter {
	private final AppServer mApp;
	/** requestId -> [expected size, file type, bytes so far] */
	private final Map<Long, Object[]> mUploads = new HashMap<Long, Object[]>();

	private FileServer(AppServer app) {
		mApp = app;
	}

	static void start(AppServer app) throws IOException {
		NioSocketAcceptor acceptor = new NioSocketAcceptor();
		acceptor.setHandler(new FileServer(app));
		// a port chosen here is chosen again by the next server replacement (a test host may load it once more)
		boolean free = System.getProperty("yunpian.file_port") == null || Boolean.getBoolean("localserver.file_port_free");
		acceptor.bind(new InetSocketAddress("127.0.0.1", free ? 0 : Integer.getInteger("yunpian.file_port")));
		System.setProperty("yunpian.file_port", String.valueOf(acceptor.getLocalAddress().getPort()));
		System.setProperty("localserver.file_port_free", String.valueOf(free));
	}

	@Override
	public void messageReceived(IoSession session, Object message) {
		IoBuffer in = (IoBuffer) session.getAttribute("in");
		in = in == null ? IoBuffer.allocate(8192).setAutoExpand(true) : in;
		in.put((IoBuffer) message).flip();
		while (in.remaining() >= 4 && in.getInt(in.position()) <= in.remaining() - 4) {
			in.getInt();
			frame(session, in.getInt(), in);
		}
		session.setAttribute("in", in.compact());
	}

	private synchronized void frame(IoSession session, int type, IoBuffer in) {
		long id;
		if (type == 1) {
			byte[] h = new byte[in.getInt()];
			in.get(h);
			JsonObject header = JsonParser.parseString(new String(h, StandardCharsets.UTF_8)).getAsJsonObject();
			id = header.get("requestId").getAsLong();
			mUploads.put(id, new Object[] {header.get("fileSize").getAsLong(), header.get("fileType").getAsString(), new ByteArrayOutputStream()});
		} else {
			id = in.getLong();
			byte[] piece = new byte[in.getInt()];
			in.get(piece);
			((ByteArrayOutputStream) mUploads.get(id)[2]).write(piece, 0, piece.length);
		}
		Object[] up = mUploads.get(id);
		byte[] got = ((ByteArrayOutputStream) up[2]).toByteArray();
		JsonObject r = new JsonObject();
		r.addProperty("requestId", id);
		r.addProperty("process", got.length >= (Long) up[0] ? 100 : (int) (got.length * 100 / (Long) up[0]));
		if (got.length >= (Long) up[0]) {
			String name = "chat_" + id + up[1];
			synchronized (mApp) {
				mApp.mFiles.put(name, got);
			}
			r.addProperty("fileDownloadUrl", mApp.baseUrl() + "files/" + name);
			mUploads.remove(id);
		}
		byte[] json = r.toString().getBytes(StandardCharsets.UTF_8);
		session.write(IoBuffer.allocate(4 + json.length).putInt(json.length).put(json).flip());
	}
}
