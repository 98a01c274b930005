/*
 * A serializable news category entry holding api_url, icon, id, an is_sub value, sort_order and
 * title.
 */
package com.valnetec.yunpian.app.entity;

import java.io.Serializable;

/**
 * 新闻分类类别
 */
public class NewsCategoryEntity implements Serializable{
	
	public String api_url;
	
	public String icon;
	
	public int id;
	
	public int is_sub;
	
	public int sort_order;
	
	public String title;
}
