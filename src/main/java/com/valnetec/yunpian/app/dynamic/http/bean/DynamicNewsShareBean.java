/*
 * News link, title and image with no @JsonColunm names; as a BaseBean it can be stored in
 * DynamicBean.extraObj.
 */
package com.valnetec.yunpian.app.dynamic.http.bean;

public class DynamicNewsShareBean extends BaseBean {
	
	public String newsImageURL;
	
	public String newsURL;
	
	public String newsTitle;

}
