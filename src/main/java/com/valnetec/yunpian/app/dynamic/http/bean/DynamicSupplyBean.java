/*
 * Title, url and content block attached to a feed item through DynamicBean.supply and
 * DynamicDetailsBean.supply.
 */
package com.valnetec.yunpian.app.dynamic.http.bean;

import com.valnetec.yunpian.app.dynamic.http.json.JsonColunm;

public class DynamicSupplyBean extends BaseBean {

	@JsonColunm(name = "title")
	public String title;

	@JsonColunm(name = "url")
	public String url;

	@JsonColunm(name = "content")
	public String content;

}
