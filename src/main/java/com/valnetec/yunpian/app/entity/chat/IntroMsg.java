/*
 * Carries an introduction among three users (original, agency, aimed), each with a user id and a
 * card id, plus text and a state. It converts in four directions: to and from an IntroElement
 * field by field, and to and from a JSON body string keyed by the constants above. Neither JSON
 * method throws; on failure they return a partly filled object or an empty string.
 */
package com.valnetec.yunpian.app.entity.chat;

import com.valnetec.yunpian.app.activity.cardexchange.IntroElement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 介绍消息体
 */
public class IntroMsg {

	/**
	 * 原始JID
	 */
	public static final String ORIGINAL_USERID = "original_userId";
	/**
	 * 中间JID
	 */
	public static final String AGENCY_USERID = "agency_userId";
	/**
	 * 新JID
	 */
	public static final String AIMED_USERID = "aimed_userId";
	/**
	 * 原始cardID
	 */
	public static final String ORIGINAL_CARDID = "original_cardId";
	/**
	 * 中间cardID
	 */
	public static final String AGENCY_CARDID = "agency_cardId";
	/**
	 * 新cardID
	 */
	public static final String AIMED_CARDID = "aimed_cardId";
	/**
	 * 介绍内容
	 */
	public static final String INTRO_CONTENT = "message";
	/**
	 * 介绍状态
	 */
	public static final String INTRO_STATE = "intro_state";

	/**
	 * 已处理状态
	 */
	public static final int TREATED = 2;

	private int originalUserId;
	private int agencyUserId;
	private int aimedUserId;
	private String originalCardId;
	private String agencyCardId;
	private String aimedCardId;
	private String introContent;
	/**
	 * State starts at 0, distinct from TREATED (2), until it is set.
	 */
	private int state = 0;

	public int getOriginalUserId() {
		return originalUserId;
	}

	public int getAgencyUserId() {
		return agencyUserId;
	}

	public int getAimedUserId() {
		return aimedUserId;
	}

	public String getOriginalCardId() {
		return originalCardId;
	}

	public String getAgencyCardId() {
		return agencyCardId;
	}

	public String getAimedCardId() {
		return aimedCardId;
	}

	public String getIntroContent() {
		return introContent;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setOriginalUserId(int originalUserId) {
		this.originalUserId = originalUserId;
	}

	public void setAgencyUserId(int agencyUserId) {
		this.agencyUserId = agencyUserId;
	}

	public void setAimedUserId(int aimedUserId) {
		this.aimedUserId = aimedUserId;
	}

	public void setOriginalCardId(String originalCardId) {
		this.originalCardId = originalCardId;
	}

	public void setAgencyCardId(String agencyCardId) {
		this.agencyCardId = agencyCardId;
	}

	public void setAimedCardId(String aimedCardId) {
		this.aimedCardId = aimedCardId;
	}

	public void setIntroContent(String introContent) {
		this.introContent = introContent;
	}

	/**
	 * Copies all eight fields from the element; getIntroElement below copies the same eight fields
	 * back out.
	 */
	public void analyElement(IntroElement element) {
		this.originalUserId = element.getOriginalUserId();
		this.originalCardId = element.getOriginalCardId();
		this.agencyUserId = element.getAgencyUserId();
		this.agencyCardId = element.getAgencyCardId();
		this.aimedUserId = element.getAimedUserId();
		this.aimedCardId = element.getAimedCardId();
		this.introContent = element.getIntroContent();
		this.state = element.getIntroState();
	}

	public IntroElement getIntroElement() {
		IntroElement element = new IntroElement();
		element.setAgencyCardId(this.agencyCardId);
		element.setAgencyUserId(this.agencyUserId);
		element.setAimedCardId(this.aimedCardId);
		element.setAimedUserId(this.aimedUserId);
		element.setOriginalCardId(this.originalCardId);
		element.setOriginalUserId(this.originalUserId);
		element.setIntroContent(this.introContent);
		element.setIntroState(this.state);
		return element;
	}

	/**
	 * Keys are read in a fixed order, and the first missing or mistyped key skips the rest. A body
	 * lacking aimed_cardId keeps the three user ids and first two card ids, but aimedCardId and
	 * introContent stay null and state stays 0. A body that is not JSON yields an all-default
	 * message.
	 */
	public static IntroMsg analyseMsgBody(String body) {
		IntroMsg msg = new IntroMsg();
		try {
			try {
				JSONObject jsonObject = new JSONObject(body);
				msg.setOriginalUserId(jsonObject.getInt(ORIGINAL_USERID));
				msg.setAgencyUserId(jsonObject.getInt(AGENCY_USERID));
				msg.setAimedUserId(jsonObject.getInt(AIMED_USERID));
				msg.setOriginalCardId(jsonObject.getString(ORIGINAL_CARDID));
				msg.setAgencyCardId(jsonObject.getString(AGENCY_CARDID));
				msg.setAimedCardId(jsonObject.getString(AIMED_CARDID));
				msg.setIntroContent(jsonObject.getString(INTRO_CONTENT));
				msg.setState(jsonObject.getInt(INTRO_STATE));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
		}
		return msg;
	}

	/**
	 * 将介绍信息转换成json字符串
	 */
	public static String toJson(IntroMsg msg) {
		JSONObject jsonObject = new JSONObject();
		// Stays empty if anything below fails, for example a null msg argument.
		String result = "";
		try {
			try {
				// Android's JSONObject.put drops the key when the value is null. A message with a
				// null card id or content therefore serializes without that key, and
				// analyseMsgBody stops reading at it.
				jsonObject.put(ORIGINAL_USERID, msg.getOriginalUserId());
				jsonObject.put(ORIGINAL_CARDID, msg.getOriginalCardId());
				jsonObject.put(AGENCY_USERID, msg.getAgencyUserId());
				jsonObject.put(AGENCY_CARDID, msg.getAgencyCardId());
				jsonObject.put(AIMED_USERID, msg.getAimedUserId());
				jsonObject.put(AIMED_CARDID, msg.getAimedCardId());
				jsonObject.put(INTRO_CONTENT, msg.getIntroContent());
				jsonObject.put(INTRO_STATE, msg.getState());
				result = jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
		}
		return result;
	}
}
