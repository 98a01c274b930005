/*
 * A serializable news category with an id, a title and its child channels. Each channel carries
 * api_url, cache_url, icon, parentId, pk and title.
 */
package com.valnetec.yunpian.app.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 新闻分类类别
 */
public class NewsCategoryChildEntity implements Serializable{
	
	public int id;
	
	public String title;
	
	public ArrayList<Channel_items> channel_items;
	
	/**
	 * Also Serializable, which Java serialization of the outer object needs for the list elements.
	 */
	public static class Channel_items implements Serializable{
		
		public String api_url;
		
		public String cache_url;
		
		public String icon;
		
		public int parentId;
		
		public int pk;
		
		public String title;
	}

}
