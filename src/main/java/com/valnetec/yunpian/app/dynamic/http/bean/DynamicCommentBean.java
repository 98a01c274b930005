/*
 * One comment, held by DynamicCommentListBean.list, DynamicDetailsBean.list and
 * DynamicBeanWrapper.commentList; supplyuid and supplyuname sit beside the writer's own uid and
 * name.
 */
package com.valnetec.yunpian.app.dynamic.http.bean;

import com.valnetec.yunpian.app.dynamic.http.json.JsonColunm;

public class DynamicCommentBean {

	@JsonColunm(name = "cotid")
	public int cotid;

	@JsonColunm(name = "uid")
	public int uid;

	@JsonColunm(name = "name")
	public String name;

	@JsonColunm(name = "time")
	public String time;

	@JsonColunm(name = "supplyuid")
	public int supplyuid;

	@JsonColunm(name = "supplyuname")
	public String supplyuname;

	@JsonColunm(name = "text")
	public String text;

	@JsonColunm(name = "avatar")
	public String avatar;
	
	@JsonColunm(name = "num")
	public int num;

}
