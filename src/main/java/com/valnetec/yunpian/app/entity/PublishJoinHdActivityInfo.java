package com.valnetec.yunpian.app.entity;

/**
 * 发布－－参与活动实体
 */
public class PublishJoinHdActivityInfo {
	/**
	 * 活动ID
	 */
	public int activity_id;
	
	/**
	 * 活动主题
	 */
	public String title;
	
	/**
	 * 活动开始时间
	 */
	public String start_time;
	
	/**
	 * 活动结束时间
	 */
	public String end_time;
	
	/**
	 * 活动亮点
	 */
	public String highlights;
	
	/**
	 * 活动主办方ID
	 */
	public int fed_id;
	
	/**
	 * 活动头像
	 */
	public String primary_image;


}
