/*
 * Obtains a session id from the remote service and caches it. getSessionId calls requestSessionId
 * up to three times. Each attempt encrypts device info with buildContent and
 * buildRequestSessionBody, wraps it as action 1000, posts it and parses the reply into a Session.
 * The public key and uid are saved through the provider center, and the id stays in mSessionId
 * until deprecateSession clears it. Both of those methods synchronize on the instance, so a
 * concurrent caller waits and then gets the cached id.
 */
package com.valnetec.yunpian.app.dynamic.http.providers;

import android.content.Context;
import android.text.TextUtils;

import com.valnetec.yunpian.app.dynamic.http.bean.DeviceInfo;
import com.valnetec.yunpian.app.dynamic.http.json.JsonColunm;
import com.valnetec.yunpian.app.dynamic.http.json.JsonUtil;
import com.valnetec.yunpian.app.dynamic.http.utils.Base64Util;
import com.valnetec.yunpian.app.dynamic.http.utils.Des3Util;
import com.valnetec.yunpian.app.dynamic.http.log.LongLog;
import com.valnetec.yunpian.app.dynamic.http.utils.RsaUtil;
import com.valnetec.yunpian.app.dynamic.http.web.ErrorEnum;
import com.valnetec.yunpian.app.dynamic.http.web.HttpConnectionHelper;
import com.valnetec.yunpian.app.dynamic.http.web.HttpRequest;
import com.valnetec.yunpian.app.dynamic.http.web.HttpResponse;
import com.valnetec.yunpian.app.dynamic.http.web.OnReceiveListener;
import com.valnetec.yunpian.app.dynamic.http.web.YunMoFangParser;
import com.valnetec.yunpian.app.dynamic.http.web.YunMoFangSessionApi;
import com.valnetec.yunpian.app.dynamic.http.web.exception.NetworkDisconnectedExecption;
import com.valnetec.yunpian.app.dynamic.http.web.exception.UnParseableResponseDataException;

import java.io.IOException;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class YunMoFangSessionProvider extends BaseProvider {

	/**
	 * Null means no id has been obtained yet, or the last one was deprecated; the next
	 * getSessionId call then requests a new one.
	 */
	private String mSessionId;

	private static final int MAX_RETRY_TIMES = 3;

	/**
	 * Package-private, so only code in this package can create an instance.
	 */
	YunMoFangSessionProvider() {
	}

	public void getSessionAsync(Context context,
			OnReceiveListener<String> receiver) {
		// Goes through YunMoFangSessionApi and never reads or sets mSessionId.
		YunMoFangSessionApi.initSession(context, receiver);
	}

	public synchronized String getSessionId(Context context)
			throws SessionException, NetworkDisconnectedExecption,
			LibraryException {
		YunMoFangProviderCenter providerCenter = ProviderFactory
				.getYunMoFangProviderCenter();
		String sessionId = mSessionId;
		if (sessionId == null) {
			// An attempt is retried only when requestSessionId returns null or an empty id; a
			// SessionException from a server error code leaves the loop at once.
			for (int i = 0; i < MAX_RETRY_TIMES; i++) {
				Session sessionbean = requestSessionId(context);
				// The key is saved before the id is checked, so a reply with an empty id still
				// updates the stored key.
				if (sessionbean != null) {
					// 将publickKey和token 保存
					providerCenter.saveKeyAndToken(context,
							sessionbean.publicKey);
					if (!TextUtils.isEmpty(sessionbean.sessionId)) {
						sessionId = sessionbean.sessionId;
						providerCenter.saveUid(context, sessionbean.uid);
						break;
					}
				}
			}
			// Reached after three attempts without a non-empty id.
			if (sessionId == null) {
				throw new SessionException(ErrorEnum.UNKNOWN.code);
			}
			mSessionId = sessionId;
		}
		return sessionId;
	}

	/**
	 * 当某个数据使用了失效的session id时，不再使用该session id，这样下次会获取新的session id.
	 */
	public synchronized void deprecateSession(String deadEdOrPurposure) {
		// The argument is ignored; any call clears the cache.
		mSessionId = null;
	}

	private Session requestSessionId(Context context)
			throws NetworkDisconnectedExecption, SessionException,
			LibraryException {
		Session sessionBean = null;
		byte[] body = buildContent(context);
		int actionId = 1000;
		byte[] content = null;
		content = YunMoFangParser.buildEntityBytes(body,
				Byte.parseByte("0"), actionId, null, null);
		if (content != null) {
			HttpRequest request = new HttpRequest();
			request.setEntity(new ByteArrayEntity(content));
			try {
				HttpResponse hr = null;
				hr = HttpConnectionHelper.getInstance().post(context,
						System.getProperty("yunpian.feed_url", "http://api.service.example/service/index"),
						request, HttpResponse.class);
				byte[] responseEntity = hr.getBytesEntity();
				YunMoFangParser.ResponseContent responseContent = YunMoFangParser
						.parse(responseEntity);
				LongLog.v(
						">>>",
						"head" + responseContent.head + "responseString:"
								+ responseContent.body);
				LongLog.v(
						">>>",
						"head"
								+ LongLog.getObjectString(responseContent.head)
								+ "responseString:"
								+ new String(responseContent.body, "utf-8"));
				// Head codes 0 and 5 count as success. Every other code throws a SessionException
				// carrying its ErrorEnum code, and a code not listed, such as 7, maps to UNKNOWN.
				switch (responseContent.head.code) {
				case 0:
				case 5:
					try {
						sessionBean = JsonUtil.fromJson(new String(
								responseContent.body, "utf-8"), Session.class);
					} catch (Exception e) {
						// A body that fails to parse leaves sessionBean null, which getSessionId
						// treats as a failed attempt.
						e.printStackTrace();
					}
					break;
				case 1:
					throw new SessionException(ErrorEnum.HEADER_ERROR.code);
				case 2:
					throw new SessionException(ErrorEnum.INVALID_ACT.code);
				case 3:
					throw new SessionException(ErrorEnum.SESSION_EXPIRE.code);
				case 4:
					throw new SessionException(
							ErrorEnum.PARAMETER_OVERLENGCH.code);
				case 6:
					throw new SessionException(
							ErrorEnum.INVALID_ENCRYPTION.code);
				case 8:
					throw new SessionException(
							ErrorEnum.DECODEFAILURE_RSA.code);
				case 9:
					throw new SessionException(
							ErrorEnum.DECODEFAILURE_3DES.code);
				default:
					throw new SessionException(ErrorEnum.UNKNOWN.code);
				}
			} catch (UnParseableResponseDataException e) {
				// Unparseable replies and IO errors also return null, so getSessionId retries them
				// rather than failing.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sessionBean;
	}

	/**
	 * 获取请求session发送的内容数据
	 * 
	 * @throws LibraryException
	 */
	private byte[] buildContent(Context context) throws LibraryException {
		// The request JSON has three keys: publickey; sign, the 3DES key RSA-encrypted under that
		// public key and Base64-encoded; and body, the 3DES-encrypted device info.
		byte[] content = null;
		try {
			String json = null;
			YunMoFangProviderCenter providerCenter = ProviderFactory
					.getYunMoFangProviderCenter();
			DeviceInfo deviceIdInfo = null;
			JSONObject j = new JSONObject();
			String publickKey = providerCenter.getPublickKey(context);
			j.put("publickey", publickKey);
			// The same key bytes are used for sign and body. getBytes() here uses the platform
			// default charset.
			byte[] desKey = providerCenter.get3DesKey(context).getBytes();
			j.put("sign",
					Base64Util.encode(RsaUtil.encryptByRsa(context, desKey,
							publickKey)));
			deviceIdInfo = providerCenter.getDeviceInfo(context);
			String body = buildRequestSessionBody(context, deviceIdInfo,
					desKey);
			j.put("body", body);
			json = j.toString();
			content = json.getBytes("utf-8");
			LongLog.i("content", "request session buildContent =" + json);
		} catch (JSONException e) {
			// A JSONException returns null content. Any other Throwable becomes a
			// LibraryException.
			e.printStackTrace();
		} catch (Throwable e) {
			throw new LibraryException();
		}
		return content;
	}

	// 请求session包体构成
	private String buildRequestSessionBody(Context context,
			DeviceInfo deviceIdInfo, byte[] desKey) {
		String body = null;
		try {
			// The device info JSON is UTF-8 encoded, 3DES-encrypted and Base64-encoded. If this
			// fails it returns null, and JSONObject.put with a null value then leaves out the body
			// key.
			body = Base64Util.encode(Des3Util.encryptByDes3(JsonUtil.toJson(
					deviceIdInfo).getBytes("utf-8"), desKey));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * The reply body maps onto these fields by the JsonColunm names.
	 */
	public static class Session {
		@JsonColunm(name = "publickey")
		public String publicKey;

		@JsonColunm(name = "sessionid")
		public String sessionId;

		@JsonColunm(name = "uid")
		public int uid;
	}

	/**
	 * Carries an ErrorEnum code that callers read through getErrorCode.
	 */
	public static class SessionException extends Exception {
		private static final long serialVersionUID = 1L;
		private int mCode;

		public SessionException(int errorCode) {
			mCode = errorCode;
		}

		public int getErrorCode() {
			return mCode;
		}
	}

}
