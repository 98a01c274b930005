/*
 * Response data holder extending BaseBean, so its toString goes through LongLog; each public field
 * carries a @JsonColunm name equal to its own field name.
 */
package com.valnetec.yunpian.app.dynamic.http.bean;

import com.valnetec.yunpian.app.dynamic.http.json.JsonColunm;

public class AppConfigAndUserDataBean extends BaseBean {

	@JsonColunm(name = "range")
	public int range;

	@JsonColunm(name = "background")
	public String background;

	@JsonColunm(name = "avatar")
	public String avatar;

	@JsonColunm(name = "name")
	public String name;

	@JsonColunm(name = "introduce")
	public String introduce;

	@JsonColunm(name = "status")
	public int status;

	@JsonColunm(name = "total")
	public int total;

	@JsonColunm(name = "unread")
	public int unread;

}
