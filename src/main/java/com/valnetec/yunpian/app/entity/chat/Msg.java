/*
 * Holds a chat message and turns it to and from a JSON string under the MessageEntity.Message
 * keys: toJson writes every field and analyseMsgBody reads them back. Messages are built through
 * the public constructors, the shorter ones chaining into the six-argument one; an introduction is
 * first flattened to IntroMsg JSON text and stored as the content. analyseMsgBody starts from the
 * private no-argument constructor and sets fields directly, keeping defaults for absent keys.
 */
package com.valnetec.yunpian.app.entity.chat;

import com.valnetec.yunpian.app.activity.cardexchange.IntroElement;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A chat message body as sent and stored: a JSON object under the MessageEntity.Message keys.
 * type 500 is text, 501 voice (time = seconds), 502 picture (time = local path), 512 and up
 * introductions whose msg is an IntroMsg JSON text.
 */
public class Msg implements Serializable {
	private String userid;
	private String msg;
	private String date;
	private int direction;
	private int attribute;
	/**
	 * Defaults to 500 (text), both for the five-argument constructor and for a parsed body without
	 * a type key.
	 */
	private int type = 500;
	private int receive;
	private String time;
	private String fileName;
	private String filePath;
	private int uploadProgress;

	/**
	 * Used only by analyseMsgBody, which leaves type at 500 and every other field empty until the
	 * JSON fills it.
	 */
	private Msg() {
	}

	public Msg(String userid, String msg, String date, int direction, int attribute) {
		// Text message: passes 500 as the type.
		this(userid, msg, date, direction, attribute, 500);
	}

	public Msg(String userid, String msg, String date, int direction, int attribute, int type) {
		this.userid = userid;
		this.msg = msg;
		this.date = date;
		this.direction = direction;
		this.attribute = attribute;
		this.type = type;
	}

	public Msg(String userid, IntroElement intro, String date, int direction, int attribute, int type) {
		// The intro is converted inside the this() call, since this() must be the first statement;
		// the resulting JSON string becomes msg.
		this(userid, introJson(intro), date, direction, attribute, type);
	}

	/**
	 * The parameter order differs from the other constructors: type comes before receive and
	 * attribute comes last, and as all three are ints a swapped argument still compiles.
	 */
	public Msg(String userid, String msg, String date, int direction, int type, int receive, String time,
			String fileName, String filePath, int attribute) {
		// uploadProgress is not taken here and starts at 0.
		this(userid, msg, date, direction, attribute, type);
		this.receive = receive;
		this.time = time;
		this.fileName = fileName;
		this.filePath = filePath;
	}

	/**
	 * analyElement fills the IntroMsg from the element, then IntroMsg.toJson renders it as text.
	 */
	private static String introJson(IntroElement intro) {
		IntroMsg introMsg = new IntroMsg();
		introMsg.analyElement(intro);
		return IntroMsg.toJson(introMsg);
	}

	public int getType() {
		return type;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTime() {
		return time;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getReceive() {
		return receive;
	}

	public void setReceive(int receive) {
		this.receive = receive;
	}

	public void setAttribute(int attribute) {
		this.attribute = attribute;
	}

	public int getUploadProgress() {
		return uploadProgress;
	}

	public void setUploadProgress(int uploadProgress) {
		this.uploadProgress = uploadProgress;
	}

	/**
	 * Reads a body written by toJson; missing keys keep their defaults, a body that is no JSON
	 * object gives a text message with no content.
	 */
	public static Msg analyseMsgBody(String body) {
		Msg m = new Msg();
		try {
			JSONObject json = new JSONObject(body);
			// optInt and optString return the fallback for a missing key, so a partial body still
			// parses; strings fall back to null, not to an empty string.
			m.type = json.optInt(MessageEntity.Message.MSG_TYPE, 500);
			m.msg = json.optString(MessageEntity.Message.MSG_CONTENT, null);
			m.time = json.optString(MessageEntity.Message.TIME_REDIO, null);
			m.filePath = json.optString(MessageEntity.Message.FIL_PAHT, null);
			m.fileName = json.optString(MessageEntity.Message.FIL_NAME, null);
			m.receive = json.optInt(MessageEntity.Message.RECEIVE_STAUTS);
			m.uploadProgress = json.optInt(MessageEntity.Message.UPLOAD_PROGRESS);
			m.direction = json.optInt(MessageEntity.Message.DIRECTION);
			m.userid = json.optString(MessageEntity.Message.USERID, null);
			m.date = json.optString(MessageEntity.Message.DATE, null);
			m.attribute = json.optInt(MessageEntity.Message.ATTRIBUTE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return m;
	}

	public static String toJson(Msg m) {
		JSONObject json = new JSONObject();
		try {
			json.put(MessageEntity.Message.MSG_TYPE, m.type);
			// In org.json, put with a null value removes the key, so null fields are absent from
			// the output and analyseMsgBody reads them back as null through its fallbacks.
			json.put(MessageEntity.Message.MSG_CONTENT, m.msg);
			json.put(MessageEntity.Message.TIME_REDIO, m.time);
			json.put(MessageEntity.Message.FIL_PAHT, m.filePath);
			json.put(MessageEntity.Message.FIL_NAME, m.fileName);
			json.put(MessageEntity.Message.RECEIVE_STAUTS, m.receive);
			json.put(MessageEntity.Message.UPLOAD_PROGRESS, m.uploadProgress);
			json.put(MessageEntity.Message.DIRECTION, m.direction);
			json.put(MessageEntity.Message.USERID, m.userid);
			json.put(MessageEntity.Message.DATE, m.date);
			json.put(MessageEntity.Message.ATTRIBUTE, m.attribute);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
