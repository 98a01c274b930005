/*
 * Checks the feed's binary framing both ways: buildEntityBytes must lay out a fixed request header
 * before the body, and parse must split a reply header from a gzip body that JsonUtil maps onto a
 * Session.
 */
package com.valnetec.yunpian.app.dynamic.http.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.valnetec.yunpian.app.dynamic.http.json.JsonUtil;
import com.valnetec.yunpian.app.dynamic.http.providers.YunMoFangSessionProvider;
import com.valnetec.yunpian.app.dynamic.http.utils.GZipUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** Feed frames: the request header carries version, action, length and session; a gzip reply decodes to JSON that fills the @JsonColunm fields. */
public class YunMoFangFrameTest {
	@Test
	public void requestFrameAndGzipReply() throws Exception {
		byte[] body = "{\"fedid\":5}".getBytes("utf-8");
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(
				YunMoFangParser.buildEntityBytes(body, (byte) 0, 1012, "s1", null)));
		// Request header: a short, a byte, the action short, the body length int, a 32-byte
		// session field and 23 more bytes, so 2+1+2+4+32+23 = 64 bytes precede the body.
		assertEquals(1, in.readShort());
		assertEquals(0, in.readByte());
		assertEquals(1012, in.readShort());
		assertEquals(body.length, in.readInt());
		byte[] session = new byte[32];
		in.readFully(session);
		// The session is padded out to 32 bytes, and trim drops the padding.
		assertEquals("s1", new String(session, "utf-8").trim());
		in.skipBytes(23);
		byte[] rest = new byte[in.available()];
		in.readFully(rest);
		assertArrayEquals(body, rest);
		// Passing the int array grows the frame: 7 body bytes give 107.
		assertEquals(100 + 7, YunMoFangParser.buildEntityBytes(new byte[7], (byte) 0, 1021, "s1", new int[]{3, 4}).length);

		byte[] zipped = GZipUtil.zip("{\"sessionid\":\"abc\",\"uid\":7}".getBytes("utf-8"));
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(reply);
		// Reply header: byte, short, int, gzip length int and 21 padding bytes, 32 bytes before
		// the body.
		out.writeByte(1);
		out.writeShort(1000);
		out.writeInt(0);
		out.writeInt(zipped.length);
		out.write(new byte[21]);
		out.write(zipped);
		YunMoFangParser.ResponseContent content = YunMoFangParser.parse(reply.toByteArray());
		assertEquals(0, content.head.code);
		YunMoFangSessionProvider.Session parsed = JsonUtil.fromJson(new String(content.body, "utf-8"),
				YunMoFangSessionProvider.Session.class);
		assertEquals("abc", parsed.sessionId);
		assertEquals(7, parsed.uid);
	}
}
