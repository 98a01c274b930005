package com.valnetec.yunpian.app.say_say.details_page.new_friend.show_entity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;

/**
 * Base row for the new-friends list; each subclass reports its kind through getState. Text fields
 * start as "", so the getters return "" rather than null until a setter is given null.
 */
public abstract class ShowEntity {
    /*
     * 头像
     */
	private String mAvatar = "";
    /*
     * 姓名
     */
	private String mName = "";
    /*
     * 电话号码
     */
	private String mMobile = "";
    /*
     * 公司名称
     */
	private String mCompany = "";
    /*
     * 卡片ID
     */
	private String mShowCardId = "";
    /*
     * 卡片拥有者ID
     */
	private int mUserId;
    /*
     * 是否是新
     */
	private boolean mIsNew;
	
	public abstract int getState();

	public final void setShowCardId(String id) {
		mShowCardId = id;
	}

	public final String showCardId() {
		return mShowCardId;
	}

	public final void setShowUserId(int id) {
		mUserId = id;
	}

	public final int getShowUserId() {
		return mUserId;
	}

	public final boolean isNew() {
		return mIsNew;
	}

	public final void setIsNew(boolean isNew) {
		mIsNew = isNew;
	}

	public final void setAvatar(String avatar) {
		mAvatar = avatar;
	}

	public final String avatar() {
		return mAvatar;
	}

	public final void setName(String name) {
		mName = name;
	}

	public final String name() {
		return mName;
	}

	public final void setMobile(String mobile) {
		mMobile = mobile;
	}

	public final String mobile() {
		return mMobile;
	}

	public final void setCompany(String company) {
		mCompany = company;
	}

	public final String company() {
		return mCompany;
	}
	
	/**
	 * Valid when at least one of company, name or mobile is non-empty. Avatar and card ID are not
	 * checked.
	 */
	public boolean isValid(){
		return !(TextUtils.isEmpty(mCompany) && TextUtils.isEmpty(mName)
				&& TextUtils.isEmpty(mMobile));
	}
	
	/**
	 * Opens the card detail by owner user ID with friend_type 1. The card ID is not passed.
	 */
	public final void showCardInfo(Context ctx){
		Intent intent = new Intent();
		intent.putExtra("user_id", getShowUserId());
		intent.putExtra("friend_type", 1);
		intent.setClass(ctx, CardDetailActivity.class);
		ctx.startActivity(intent);
	}
}
