package com.valnetec.yunpian.app.entity;

import com.valnetec.yunpian.app.database.Friend;

import java.io.Serializable;

public class CardListChildSortEntity implements Serializable,Comparable<CardListChildSortEntity>{
	public String mobile = "";// 手机号
	public String company = "";//公司名称
	public String name = "";// 名称
	public String headUrl = "";// 用户头像
	public String email="";
	public String job;
	public String sort_key;
	public int commenFriends;
	public int connetcions;
	public String groupName;
	public int groupId;
	public  boolean mIsChecked;
	
	public boolean isShowConnectionValue;// 名片头显示关联字段

	public boolean mIsShowMobile;
	
	public int user_id;
	public String card_id;
	
	public CardListChildSortEntity() {
	}

	/**
	 * This constructor leaves sort_key null. Assign it before sorting.
	 */
	public CardListChildSortEntity(Friend friend) {
		mIsChecked = false;
		mIsShowMobile = true;
		isShowConnectionValue = false;

		this.card_id = friend.user.getEid();
		this.user_id = friend.user.getUid();
		this.company = friend.user.getCompany();
		this.headUrl = friend.user.getAvatar();
		this.job =  friend.user.getPosition();
		this.name = friend.user.getName();
		this.email = friend.user.getEmail();
		this.mobile = friend.user.getMobile();
		this.connetcions = friend.user.getFriend_num();
		this.groupId = friend.getGroupId();
	}

	@Override
	public int compareTo(CardListChildSortEntity another) {
		// Two null names compare equal; a null name on this entry alone sorts first. Otherwise a null name on the other entry sorts it
		// first. Otherwise the order follows sort_key, and both sort_keys must be non-null.
		return this.name==null?(another.name==null?0:-1):(another.name==null?1:(sort_key.compareTo(another.sort_key)<0?-1:(sort_key.compareTo(another.sort_key) == 0 ? 0 : 1)));
	}
}
