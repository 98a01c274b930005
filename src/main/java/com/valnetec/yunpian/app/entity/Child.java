/*
 * Copies a database Card's id, owner, company, photo, name, mobile and connection count into a
 * list row and adds view flags for checked state, mobile visibility, a top number and a tip.
 */
package com.valnetec.yunpian.app.entity;

import com.valnetec.yunpian.app.database.Card;

public class Child {
	private String mobile = "";// 手机号
	private String company = "";//公司名称
	private String name = "";// 名称
	private String headUrl = "";// 用户头像
	private boolean mIsChecked = false;
	public String card_id;
	public int user_id;
	private boolean mIsShowMobile = true;//是否显示mobile
	private int topNo;
	private int mutual_num;
	private boolean isTipShow = false;
	
	private int weight;
	
	/**
	 * user_id comes from the card's owner and weight from its connection count.
	 */
	public Child(Card card) {
		this.card_id = card.getCardId();
		this.user_id = card.getOwner();
		this.company = card.getCompany();
		this.headUrl = card.getHeadImgUrl();
		this.name = card.getName();
		this.mobile = card.getMobile();
		this.weight = card.getConnections();
	}

	public boolean getChecked() {
		return mIsChecked;
	}

	public boolean getMobileShow() {
		return mIsShowMobile;
	}

	public void setMobileShow(boolean isShow) {
		this.mIsShowMobile = isShow;
	}

	/**
	 * Returns an empty string while mIsShowMobile is false, but the stored number is kept and
	 * shows again once the flag is set back.
	 */
	public String getMobile() {
		return mIsShowMobile ? mobile : "";
	}

	/**
	 * Always empty, because no email is copied from the card.
	 */
	public String getEmail() {
		return "";
	}

	public void setChecked(boolean ischeck) {
		this.mIsChecked = ischeck;
	}

	public String getCardId() {
		return card_id;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getCompany() {
		return company;
	}

	public String getName() {
		return name;
	}
	
	public int getTopNo() {
		return this.topNo;
	}
	
	public void setTopNo(int top) {
		topNo = top;
	}

	public int getUserId() {
		return user_id;
	}

	public int getWeight() {
		return weight;
	}

    public void setTopShow(boolean isTip) {
        this.isTipShow = isTip;
    }

    public boolean getTopShow() {
        return isTipShow;
    }

}
