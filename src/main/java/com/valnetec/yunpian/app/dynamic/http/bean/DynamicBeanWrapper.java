/*
 * Bundles a DynamicBean with its activity and extra display data;
 * DynamicDetailsBean.convertToDynamicBeanWrapper fills only dynamicBean and activityBean and
 * leaves the other fields null or 0.
 */
package com.valnetec.yunpian.app.dynamic.http.bean;

import java.util.List;

public class DynamicBeanWrapper {
	public List<DynamicCommentBean> commentList;
	public List<String> avatarList;
	public String titleStr;
	public String typeDes;
	public int type;
	public DynamicBean dynamicBean;
	public DynamicActivityBean activityBean;
}
