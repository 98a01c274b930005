/*
 * Frames request and response bytes for the YunMoFang HTTP exchange. buildBody turns device info,
 * the current network type and caller fields into JSON, then encodes it with the chosen method
 * code. buildEntityBytes puts a fixed binary header in front of that body. parse splits a response
 * into a 32-byte Head and a body, and gunzips the body when the header says GZIP. The cached
 * device JSON in sCommonJson is the only state shared between calls.
 */
package com.valnetec.yunpian.app.dynamic.http.web;

import android.content.Context;

import com.valnetec.yunpian.app.dynamic.http.bean.DeviceInfo;
import com.valnetec.yunpian.app.dynamic.http.json.JsonUtil;
import com.valnetec.yunpian.app.dynamic.http.providers.LibraryException;
import com.valnetec.yunpian.app.dynamic.http.providers.ProviderFactory;
import com.valnetec.yunpian.app.dynamic.http.providers.YunMoFangProviderCenter;
import com.valnetec.yunpian.app.dynamic.http.utils.Base64Util;
import com.valnetec.yunpian.app.dynamic.http.utils.Des3Util;
import com.valnetec.yunpian.app.dynamic.http.utils.GZipUtil;
import com.valnetec.yunpian.app.dynamic.http.utils.NetworkUtil;
import com.valnetec.yunpian.app.dynamic.http.log.LongLog;
import com.valnetec.yunpian.app.dynamic.http.utils.RsaUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class YunMoFangParser {
	/**
	 * Method codes written into the request header and read back from the response header;
	 * encryptBody and decodeBody branch on them, and any other value passes the bytes through
	 * unchanged.
	 */
	private final static byte METHOD_NONE = 0x00;
	private final static byte METHOD_GZIP = 0x01;
	private final static byte METHOD_3DES = 0x02;
	private final static byte METHOD_GZIP_3DES = 0x03;
	private final static byte METHOD_RSA = 0x04;
	
	/**
	 * Device-info JSON serialized on the first buildBody call and reused by every later call; each
	 * request parses it into a fresh JSONObject, so per-request fields never reach the cache.
	 */
	private static String sCommonJson;

	private YunMoFangParser() {
	}

	/**
	 * Header layout is version 2, method 1, action 2, body length 4, session 32 and reserved 23,
	 * so 64 bytes, plus 36 when picLength is non-empty. body must not be null, because its length
	 * is read before anything is merged.
	 */
	public static byte[] buildEntityBytes(byte[] body, byte encryptionMethod,
			int actionId, String sessionId, int []picLength) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutStream = new DataOutputStream(
				byteArrayOutputStream);
		try {
			// VER:2个字节
			short version = 0x01;
			dataOutStream.writeShort(version);

			// ENCRYPTION METHOD:1个字节
			dataOutStream.writeByte(encryptionMethod);

			// ACTION:2个字节
			dataOutStream.writeShort((short) actionId);

			// BODY LENGTH:4个字节
			dataOutStream.writeInt(body.length);

			// SESSION:32个字节
			byte[] sessionBytes = new byte[32];
			// A longer session id is cut to its first 32 UTF-8 bytes and a shorter one is
			// zero-padded; a null id leaves all 32 bytes zero.
			if (sessionId != null) {
				byte[] temp = sessionId.getBytes("utf-8");
				System.arraycopy(temp, 0, sessionBytes, 0,
						temp.length > sessionBytes.length ? sessionBytes.length
								: temp.length);
			}
			dataOutStream.write(sessionBytes);
			
			
			//OTHER:23个字节
			byte[] other = new byte[23];
			dataOutStream.write(other);

			//pic length
			if(picLength != null && picLength.length >0){
				for(int i=0; i<picLength.length; i++){
					dataOutStream.writeInt(picLength[i]);
				}
				if(picLength.length <9){
					dataOutStream.write(new byte[(9-picLength.length)*4]);
				}
			}
			
			dataOutStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				dataOutStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		byte[] requestHeader = byteArrayOutputStream.toByteArray();
		return mergeByteArray(requestHeader, body);
	}

	/**
	 * Returns null when either array is null instead of returning the other array alone.
	 */
	private static byte[] mergeByteArray(byte[] firstByteArray,
			byte[] secondByteArray) {
		byte[] bs = null;
		if (firstByteArray != null && secondByteArray != null) {
			int capacity = firstByteArray.length + secondByteArray.length;
			ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(capacity);
			byteArrayBuffer.append(firstByteArray, 0, firstByteArray.length);
			byteArrayBuffer.append(secondByteArray, 0, secondByteArray.length);
			bs = byteArrayBuffer.toByteArray();
		}
		return bs;
	}

	/**
	 * Returns null for null or empty input and for any failure while reading. The body stays null
	 * when nothing follows the header.
	 */
	public static ResponseContent parse(byte[] responseBytes) {
		ResponseContent content = null;
		if (responseBytes != null && responseBytes.length > 0) {
			content = new ResponseContent();
			content.head = new Head();
			DataInputStream inputStream = null;
			try {
				inputStream = new DataInputStream(new ByteArrayInputStream(
						responseBytes));
				setupHeader(inputStream, content.head);
				// For a ByteArrayInputStream, available() is exactly the byte count left after the
				// header, so the whole body is read in one call.
				byte[] bufferedBody = new byte[inputStream.available()];
				int len = inputStream.read(bufferedBody);
				if(len >0){
					content.body =decodeBody(bufferedBody, content.head.encryptMethod);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				content = null;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
		return content;
	}

	public static class ResponseContent {
		public Head head;
		public byte[] body;
	}

	/**
	 * The cached device JSON must be built before the network type and caller fields are layered
	 * onto a copy of it. A failure while building the cache is rethrown as JSONException, and
	 * nothing is cached.
	 */
	public static byte[] buildBody(Context context, HashMap<String, Object> nameValueList,
			byte encryptMethod) throws JSONException, UnsupportedEncodingException, LibraryException {
		if(sCommonJson ==null){
			YunMoFangProviderCenter providerCenter = ProviderFactory.getYunMoFangProviderCenter();
			DeviceInfo deviceInfo = providerCenter.getDeviceInfo(context);
			try {
				sCommonJson = JsonUtil.toJson(deviceInfo);
			} catch (Exception e) {
				e.printStackTrace();
				throw new JSONException(e !=null ?e.getMessage():"unknown");
			}
		}
		
		String commonJson =sCommonJson;
		JSONObject jsonObject = new JSONObject(commonJson);
		// The device info is cached once; the network type is read for each request.
		jsonObject.put("network", String.valueOf(NetworkUtil.getNetworkType(context)));
		if (nameValueList != null) {
			Set<Map.Entry<String, Object>> entrySet = nameValueList.entrySet();
			for (Map.Entry<String, Object> entry : entrySet) {
				try {
					// put replaces existing keys, so a caller entry named like a device field or
					// "network" overrides it; an entry that put rejects is skipped.
					jsonObject.put(entry.getKey(), entry.getValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		LongLog.v("requestjson", jsonObject.toString());
		
		YunMoFangProviderCenter providerCenter = ProviderFactory.getYunMoFangProviderCenter();
		byte[] unencryptData = jsonObject.toString().getBytes("utf-8");
		byte[] deskey = providerCenter.get3DesKey(context).getBytes("utf-8");
		String publickey = providerCenter.getPublickKey(context);
		byte[] body = encryptBody(context, unencryptData, deskey, publickey, encryptMethod);
		// encryptBody returns null only when the selected encoding threw, so a failed encoding
		// surfaces here as a JSONException.
		if (body == null) {
			throw new JSONException("unable to encode request body");
		}
		return body;
	}

	public static class Head {
		// ENCRYPTION METHOD:1个字节
		public byte encryptMethod;
		// ACTION:2个字节
		public short action;
		// CODE:4个字节，代表请求的成功或失败
		public int code;
		/**
		 * body length:4个字节
		 */
		public int bodyLength;
		public byte[] others = new byte[21];
	}
	/**
	 * Reads the response header in order, 1 + 2 + 4 + 4 + 21 = 32 bytes. Unlike the request
	 * header, it carries a result code and no version or session.
	 */
	private static void setupHeader(DataInputStream inputStream, Head head)
			throws IOException {
		head.encryptMethod = inputStream.readByte();

		head.action = inputStream.readShort();

		head.code = inputStream.readInt();

		head.bodyLength = inputStream.readInt();
		inputStream.read(head.others);
	}
	
	/**
	 * Only METHOD_GZIP changes the bytes; every other code, including the 3DES and RSA ones,
	 * returns the body as received.
	 */
	private static byte[] decodeBody(byte[] bodyBytes, int encrptMethod) throws IOException{
		if(bodyBytes !=null && bodyBytes.length >0){
			switch (encrptMethod) {
			case METHOD_NONE:
				break;
			case METHOD_GZIP:
				bodyBytes = GZipUtil.unzip(bodyBytes);
				break;
			case METHOD_3DES:
				break;
			case METHOD_GZIP_3DES:
				break;
			case METHOD_RSA:
				break;
			}
		}
		
		return bodyBytes;
	}

	/**
	 * Any exception inside a branch yields null, and an unknown code returns the data untouched.
	 */
	private static byte[] encryptBody(Context context, byte[] data, byte[] desKey, String publicKey,
			int mEncryptMethod) {
		switch (mEncryptMethod) {
		case METHOD_NONE:
			break;
		case METHOD_GZIP:
			try {
				data = GZipUtil.zip(data);
			} catch (IOException e) {
				e.printStackTrace();
				data = null;
			}
			break;
		case METHOD_3DES:
			try {
				// This branch Base64-encodes the 3DES ciphertext, while the GZIP_3DES branch
				// returns the raw ciphertext of the zipped data.
				data = Base64Util.encode(Des3Util.encryptByDes3(data,
						desKey)).getBytes();
			} catch (Exception e) {
				e.printStackTrace();
				data = null;
			}
			break;
		case METHOD_GZIP_3DES:
			try {
				byte[] zipData = GZipUtil.zip(data);
				data = Des3Util.encryptByDes3(zipData, desKey);
			} catch (IOException e) {
				e.printStackTrace();
				data = null;
			} catch (Exception e) {
				e.printStackTrace();
				data = null;
			}
			break;
		case METHOD_RSA:
			try {
				data = RsaUtil.encryptByRsa(context, data, publicKey);
			} catch (Exception e) {
				e.printStackTrace();
				data = null;
			}
			break;
		}
		return data;
	}
}
