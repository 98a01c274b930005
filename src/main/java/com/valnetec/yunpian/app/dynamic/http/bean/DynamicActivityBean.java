/*
 * Describes an activity attached to a feed item, reached through DynamicBean.activity or
 * DynamicDetailsBean.activity and handed on as DynamicBeanWrapper.activityBean. Every field
 * carries a @JsonColunm name; coordinates, headcount, cost and the start and end times are kept as
 * strings, while count, promoter and status are ints.
 */
package com.valnetec.yunpian.app.dynamic.http.bean;

import com.valnetec.yunpian.app.dynamic.http.json.JsonColunm;

import java.util.List;

public class DynamicActivityBean {
	@JsonColunm(name = "activity_id")
	public int activity_id;
	
	@JsonColunm(name = "company")
	public String company;

	@JsonColunm(name = "title")
	public String title;

	@JsonColunm(name = "highlights")
	public String highlights;

	@JsonColunm(name = "location")
	public String location;

	@JsonColunm(name = "content")
	public String content;

	@JsonColunm(name = "latitude")
	public String latitude;

	@JsonColunm(name = "longitude")
	public String longitude;

	@JsonColunm(name = "count")
	public int count;

	@JsonColunm(name = "headcount")
	public String headcount;

	@JsonColunm(name = "primary_image")
	public String primary_image;

	@JsonColunm(name = "images")
	public List<String> images;

	@JsonColunm(name = "start_time")
	public String start_time;

	@JsonColunm(name = "end_time")
	public String end_time;

	@JsonColunm(name = "cost")
	public String cost;

	@JsonColunm(name = "promoter")
	public int promoter;

	@JsonColunm(name = "status")
	public int status;

	@JsonColunm(name = "applicants_avatar")
	public List<String> applicants_avatar;

	@JsonColunm(name = "primary_width_and_length")
	public DynamicImgWH primary_width_and_length;
	
	@JsonColunm(name = "width_and_length")
	public List<DynamicImgWH> width_and_length;
	
	/**
	 * width and length start at 1 instead of 0, so they read 1 whenever nothing assigns them;
	 * per-image sizes are kept separately in the DynamicImgWH fields.
	 */
	@JsonColunm(name = "width")
	public int width = 1;
	
	@JsonColunm(name = "length")
	public int length = 1;
	
	@JsonColunm(name = "extra_width_and_length")
	public List<DynamicImgWH> extra_width_and_length;
}
