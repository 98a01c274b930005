/*
 * Result fields: the ints flag, num and fedid, a list of picture strings and one url; fedid uses
 * the same key name as DynamicBean.fedid.
 */
package com.valnetec.yunpian.app.dynamic.http.bean;

import com.valnetec.yunpian.app.dynamic.http.json.JsonColunm;

import java.util.List;

public class ReleaseDynamicStatusBean extends BaseBean{
	
	@JsonColunm(name = "flag")
	public int flag;
	
	@JsonColunm(name = "num")
	public int num;
	
	@JsonColunm(name = "fedid")
	public int fedid;
	
	@JsonColunm(name = "pics")
	public List<String> pics;
	
	@JsonColunm(name = "url")
	public String url;

}
