/*
 * Card details with no @JsonColunm names; as a BaseBean it can be stored in DynamicBean.extraObj.
 */
package com.valnetec.yunpian.app.dynamic.http.bean;

public class DynamicCardShareBean extends BaseBean {
	
	public String cardImageURL;
	
	public int cardOwnerID;
	
	public String cardName;
	
	public String cardCompany;
	
	public String cardJob;
	
	public String cardID;
	
}
