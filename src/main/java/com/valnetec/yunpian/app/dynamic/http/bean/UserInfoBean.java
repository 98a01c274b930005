/*
 * User profile fields, each tagged with a usr_-prefixed key and all held as strings, including
 * usr_id, unlike the int uid fields elsewhere; DynamicListBean.userinfo holds one of these.
 */
package com.valnetec.yunpian.app.dynamic.http.bean;

import com.valnetec.yunpian.app.dynamic.http.json.JsonColunm;

public class UserInfoBean extends BaseBean {

	@JsonColunm(name = "usr_id")
	public String usr_id;

	@JsonColunm(name = "usr_nickname")
	public String usr_nickname;

	@JsonColunm(name = "usr_faceurl")
	public String usr_faceurl;

	@JsonColunm(name = "usr_company")
	public String usr_company;

	@JsonColunm(name = "usr_position")
	public String usr_position;

	@JsonColunm(name = "usr_background_url")
	public String usr_background_url;

	@JsonColunm(name = "usr_sign")
	public String usr_sign;

}
