/*
 * Holds one picture entry's url; PublicDynPicBean.list is a list of these.
 */
package com.valnetec.yunpian.app.dynamic.http.bean;

import com.valnetec.yunpian.app.dynamic.http.json.JsonColunm;

public class DynPic {
	@JsonColunm(name = "url")
	public String url;
}
