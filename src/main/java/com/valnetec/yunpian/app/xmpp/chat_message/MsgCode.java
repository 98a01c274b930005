/*
 * Converts voice files to and from Base64 text for chat message bodies. encode reads a whole file
 * into one Base64 string without line breaks, and decode turns such text back into bytes written
 * through Storage under the given name.
 */
package com.valnetec.yunpian.app.xmpp.chat_message;

import android.util.Base64;
import android.util.Log;

import com.valnetec.yunpian.app.util.FileUtil;
import com.valnetec.yunpian.app.util.storage.Storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 语音文件与消息体（Base64）之间的转换
 */
public class MsgCode {
	private String TAG = MsgCode.class.getName();

	/** 文件内容的 Base64；读取失败时为 "" */
	public String encode(String path) {
		File file = new File(path);
		// The buffer is sized from the file length, so the file must fit in an int-sized array.
		byte[] data = new byte[(int) file.length()];
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			int off = 0;
			int n;
			// read may return fewer bytes than asked, so it loops until the buffer is full or the
			// stream ends.
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
				off += n;
			}
			in.close();
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (IOException e) {
			Log.d(TAG, "encode " + e.getMessage());
			return "";
		} finally {
			FileUtil.closeQuietly(in);
		}
	}

	/** 解码后写到存储目录下的 fileName */
	public void decode(String base64, String fileName) {
		try {
			// A failure is only logged; the caller gets no signal that nothing was written.
			new Storage().writeDecode(fileName, Base64.decode(base64, Base64.DEFAULT));
		} catch (IOException e) {
			Log.d(TAG, "decode " + e.getMessage());
		}
	}
}
