/*
 * Two parallel sets of id, nickname and avatar under the a_ and b_ prefixes, with int ids;
 * DynamicBean.userinfo and DynamicDetailsBean.userinfo each hold one of these.
 */
package com.valnetec.yunpian.app.dynamic.http.bean;

import com.valnetec.yunpian.app.dynamic.http.json.JsonColunm;

public class VisitingCardInfoBean extends BaseBean {
	@JsonColunm(name = "b_uid")
	public int b_uid;

	@JsonColunm(name = "b_nickname")
	public String b_nickname;

	@JsonColunm(name = "b_avatar")
	public String b_avatar;

	@JsonColunm(name = "a_uid")
	public int a_uid;

	@JsonColunm(name = "a_nickname")
	public String a_nickname;

	@JsonColunm(name = "a_avatar")
	public String a_avatar;

}
