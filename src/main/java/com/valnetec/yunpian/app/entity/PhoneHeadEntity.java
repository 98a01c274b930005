/*
 * A plain holder pairing a phone number with an avatar image URL. It is built empty and filled
 * through setters, or set in one step through the two-argument constructor.
 */
package com.valnetec.yunpian.app.entity;

/**
 * 
 * 可以搜索的好友类
 * 
 */
public class PhoneHeadEntity{

	private String phone;
	
	// 用户头像信息
	private String userHeadImgUrl;
	
	public PhoneHeadEntity(){
	}
	
	/**
	 * headerPicPath is stored as the avatar URL that getUserHeadImgUrl later returns.
	 */
	public PhoneHeadEntity(String phone, String headerPicPath){
		this.phone = phone;
		this.userHeadImgUrl = headerPicPath;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUserHeadImgUrl() {
		return userHeadImgUrl;
	}

	public void setUserHeadImgUrl(String userHeadImgUrl) {
		this.userHeadImgUrl = userHeadImgUrl;
	}
}
