/*
 * Holds one user found by the radar, filled only through setters and read by the screens. position
 * has a setter but no getter, so it is stored yet cannot be read back through this class; state,
 * category and userId start at 0 and the strings at null.
 */
package com.valnetec.yunpian.app.entity;

/**
 * A user found by the radar exchange, as the radar screens show it; state 1 = shown.
 */
public class RadarShowEntity {
	private int state;
	private int category;
	private String name;
	private String companyName;
	private String position;
	private String headImgUrl;
	private int userId;

	public int getState() {
		return state;
	}

	public int getCategory() {
		return category;
	}

	public String getName() {
		return name;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public int getUserId() {
		return userId;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
