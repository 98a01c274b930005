/*
 * Exercises the file upload codec on a 20000-byte random file. The encoder's frame is read as a
 * length prefix, type 1 and a JSON header with size and extension; the pieces stored under request
 * id 7 are read as length, type 2, request id and data, and their data joined must equal the file.
 * Two length-prefixed JSON replies in one buffer must decode as two separate messages. A second
 * test checks that a name without extension gets an empty fileType.
 */
package com.file.transfer.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.file.transfer.client.codec.FileTransferClientDecoder;
import com.file.transfer.client.codec.FileTransferClientEncoder;
import com.file.transfer.client.handle.FilePieceHandle;
import com.file.transfer.client.potocol.FilePiece;
import com.file.transfer.client.potocol.FileTransferRequest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Random;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The picture upload: request header and pieces carry the whole file; server replies decode even when they arrive together. */
public class FileTransferCodecTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void uploadFramesCarryTheFileAndRepliesDecode() throws Exception {
		byte[] content = new byte[20000];
		// A fixed seed gives the same content on every run.
		new Random(1).nextBytes(content);
		File file = tmp.newFile("photo.jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write(content);
		out.close();

		ProtocolCodecSession session = new ProtocolCodecSession();
		// 7 is the request id the pieces are looked up by afterwards.
		new FileTransferClientEncoder("utf-8").encode(session, new FileTransferRequest(file, 7L), session.getEncoderOutput());
		IoBuffer frame = (IoBuffer) session.getEncoderOutputQueue().poll();
		// The first int is the length of the rest of the frame, the 4-byte prefix excluded.
		assertEquals(frame.remaining() - 4, frame.getInt());
		assertEquals(1, frame.getInt());
		// The header's byte length comes right before its UTF-8 text.
		JsonObject header = new JsonParser().parse(frame.getString(frame.getInt(), Charset.forName("utf-8").newDecoder())).getAsJsonObject();
		assertEquals(20000, header.get("fileSize").getAsLong());
		assertEquals(".jpg", header.get("fileType").getAsString());

		List<FilePiece> pieces = FilePieceHandle.getFilePieceData(7L);
		// The count of 3 depends on the piece size the handler uses for a 20000-byte file.
		assertEquals(3, pieces.size());
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		for (FilePiece piece : pieces) {
			IoBuffer b = piece.getIoBuffer();
			assertEquals(b.remaining() - 4, b.getInt());
			assertEquals(2, b.getInt());
			assertEquals(7L, b.getLong());
			byte[] data = new byte[b.getInt()];
			b.get(data);
			sent.write(data);
		}
		// Joined in order, the pieces must rebuild the file byte for byte.
		assertArrayEquals(content, sent.toByteArray());

		IoBuffer replies = IoBuffer.allocate(256).setAutoExpand(true);
		// Both replies share one buffer to check that the decoder splits messages arriving
		// together.
		for (String json : new String[] { "{\"requestId\":7,\"process\":40}", "{\"requestId\":7,\"process\":80}" }) {
			byte[] bytes = json.getBytes("utf-8");
			// Each reply is its byte length followed by its UTF-8 JSON bytes.
			replies.putInt(bytes.length).put(bytes);
		}
		// flip turns the buffer from writing to reading so decoding starts at the first reply.
		replies.flip();
		new FileTransferClientDecoder("utf-8").decode(session, replies, session.getDecoderOutput());
		assertEquals("{\"requestId\":7,\"process\":40}", session.getDecoderOutputQueue().poll());
		assertEquals("{\"requestId\":7,\"process\":80}", session.getDecoderOutputQueue().poll());
	}

	@Test
	public void fileWithoutExtensionUploads() throws Exception {
		// A name with no dot must give an empty fileType in the header.
		assertEquals("", new JsonParser().parse(new FileTransferRequest(tmp.newFile("voice"), 8L).getHeader()).getAsJsonObject().get("fileType").getAsString());
	}
}
