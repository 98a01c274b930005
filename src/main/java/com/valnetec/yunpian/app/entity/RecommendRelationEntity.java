/*
 * Holds one introduction relation: a chain of three users and their cards (original, agency,
 * aimed), plus the current user, valid and state flags, an update time and an exchange id. The
 * 12-argument constructor fills every field at once. The no-arg constructor leaves every field at
 * its default until the setters fill them one by one. Getters and setters map one-to-one onto
 * fields and do no checking.
 */
package com.valnetec.yunpian.app.entity;

public class RecommendRelationEntity {
	
	private int _id;
	private int myselfUserId;
	private int originalUserId;
	private int agencyUserId;
	private int aimedUserId;
	private String originalCardId;
	private String agencyCardId;
	private String aimedCardId;
	private int valid;
	private int state;
	/**
	 * Kept as the string it was given; nothing here parses it.
	 */
	private String updateTime;
	private int exchangeId;
	
	public RecommendRelationEntity() {
		
	}

	/**
	 * User ids come first in the order original, agency, final, then card ids in the same order.
	 * finalUserId and finalCardId are stored as the aimed values. Since the three user ids are all
	 * ints and the three card ids all Strings, passing two of them in swapped positions still
	 * compiles and silently scrambles the chain.
	 */
	public RecommendRelationEntity(int _id, int myselfUserId,
			int originalUserId, int agencyUserId, int finalUserId,
			String originalCardId, String agencyCardId, String finalCardId,
			int valid, int state, String updateTime, int exchangeId) {
		this._id = _id;
		this.myselfUserId = myselfUserId;
		this.originalUserId = originalUserId;
		this.agencyUserId = agencyUserId;
		this.aimedUserId = finalUserId;
		this.originalCardId = originalCardId;
		this.agencyCardId = agencyCardId;
		this.aimedCardId = finalCardId;
		this.valid = valid;
		this.state = state;
		this.updateTime = updateTime;
		this.exchangeId = exchangeId;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getMyselfUserId() {
		return myselfUserId;
	}

	public void setMyselfUserId(int myselfUserId) {
		this.myselfUserId = myselfUserId;
	}
	
	public int getOriginalUserId() {
		return originalUserId;
	}

	public void setOriginalUserId(int originalUserId) {
		this.originalUserId = originalUserId;
	}

	public int getAgencyUserId() {
		return agencyUserId;
	}

	public void setAgencyUserId(int agencyUserId) {
		this.agencyUserId = agencyUserId;
	}

	public int getAimedUserId() {
		return aimedUserId;
	}

	public void setAimedUserId(int aimedUserId) {
		this.aimedUserId = aimedUserId;
	}

	public String getOriginalCardId() {
		return originalCardId;
	}

	public void setOriginalCardId(String originalCardId) {
		this.originalCardId = originalCardId;
	}

	public String getAgencyCardId() {
		return agencyCardId;
	}

	public void setAgencyCardId(String agencyCardId) {
		this.agencyCardId = agencyCardId;
	}

	public String getAimedCardId() {
		return aimedCardId;
	}

	public void setAimedCardId(String aimedCardId) {
		this.aimedCardId = aimedCardId;
	}

	public int getValid() {
		return valid;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public int getExchangeId() {
		return exchangeId;
	}

	public void setExchangeId(int exchangeId) {
		this.exchangeId = exchangeId;
	}
	
	
}
