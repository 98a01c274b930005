/*
 * A comment list with two int counts, total and awardtotal, that are stored alongside it rather
 * than computed from the list.
 */
package com.valnetec.yunpian.app.dynamic.http.bean;

import com.valnetec.yunpian.app.dynamic.http.json.JsonColunm;

import java.util.List;

public class DynamicCommentListBean{

	@JsonColunm(name = "total")
	public int total;
	
	@JsonColunm(name = "awardtotal")
	public int awardtotal;

	@JsonColunm(name = "list")
	public List<DynamicCommentBean> list;

}
