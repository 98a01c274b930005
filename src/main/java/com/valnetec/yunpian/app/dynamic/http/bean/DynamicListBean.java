/*
 * A page of DynamicBean items with the int counters total, end, isend and flag, plus isfriend and
 * a UserInfoBean for a single user's list; printed through BaseBean's LongLog toString.
 */
package com.valnetec.yunpian.app.dynamic.http.bean;

import com.valnetec.yunpian.app.dynamic.http.json.JsonColunm;

import java.util.List;

public class DynamicListBean extends BaseBean {

	@JsonColunm(name = "total")
	public int total;

	@JsonColunm(name = "list")
	public List<DynamicBean> list;

	@JsonColunm(name = "end")
	public int end;

	// 判断此动态列表是否全部加载完成
	@JsonColunm(name = "isend")
	public int isend;

	// 用户-个人动态列表判断是否已经是好友
	@JsonColunm(name = "isfriend")
	public int isfriend;

	// 用户-个人动态列表-用户信息
	@JsonColunm(name = "userinfo")
	public UserInfoBean userinfo;

	@JsonColunm(name = "flag")
	public int flag;

}
