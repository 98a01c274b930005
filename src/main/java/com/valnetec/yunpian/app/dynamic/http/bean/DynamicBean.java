/*
 * One feed item as shown in a list, which can nest other items: feedinfo holds another DynamicBean
 * and childlist holds a list of them, so items can form a tree. Annotated fields carry JSON key
 * names, while textCharSequence, isSelected, extraObj, bitmap, isVisibilityTime and visibilityTime
 * have no @JsonColunm name; DynamicDetailsBean.convertToDynamicBeanWrapper is one writer of
 * textCharSequence and extraObj.
 */
package com.valnetec.yunpian.app.dynamic.http.bean;

import android.graphics.Bitmap;

import com.valnetec.yunpian.app.dynamic.http.json.JsonColunm;

import java.util.List;

public class DynamicBean {

	@JsonColunm(name = "id")
	public int id;

	@JsonColunm(name = "uid")
	public int uid;

	@JsonColunm(name = "nid")
	public int nid;

	@JsonColunm(name = "fedid")
	public int fedid;

	@JsonColunm(name = "name")
	public String name;

	@JsonColunm(name = "time")
	public String time;

	@JsonColunm(name = "images")
	public List<String> images;

	/**
	 * The field name differs from its key: it is tagged with width_and_length but named imageWH.
	 */
	@JsonColunm(name = "width_and_length")
	public List<DynamicImgWH> imageWH;

	@JsonColunm(name = "text")
	public String text;

	public CharSequence textCharSequence;

	@JsonColunm(name = "type")
	public int type;

	@JsonColunm(name = "comment")
	public int comment;

	@JsonColunm(name = "repost")
	public int repost;

	@JsonColunm(name = "award")
	public int award;

	@JsonColunm(name = "supply")
	public DynamicSupplyBean supply;

	@JsonColunm(name = "faceurl")
	public String faceurl;

	@JsonColunm(name = "avatar")
	public String avatar;

	@JsonColunm(name = "nickname")
	public String nickname;

	@JsonColunm(name = "parentfed")
	public String parentfed;

	@JsonColunm(name = "userinfo")
	public VisitingCardInfoBean userinfo;

	@JsonColunm(name = "feedinfo")
	public DynamicBean feedinfo;

	@JsonColunm(name = "fed_type")
	public int fed_type;

	@JsonColunm(name = "fed_iscomment")
	public int fed_iscomment;

	@JsonColunm(name = "image")
	public String image;

	@JsonColunm(name = "childlist")
	public List<DynamicBean> childlist;

	@JsonColunm(name = "bodyuid")
	public int bodyuid;

	@JsonColunm(name = "bodytext")
	public String bodytext;

	@JsonColunm(name = "bodyname")
	public String bodyname;

	@JsonColunm(name = "bodyavatar")
	public String bodyavatar;

	@JsonColunm(name = "extra_info")
	public String extra_info;

	@JsonColunm(name = "company")
	public String company;

	@JsonColunm(name = "position")
	public String position;

	@JsonColunm(name = "activity")
	public DynamicActivityBean activity;

	public boolean isSelected = false;

	/**
	 * Typed as BaseBean so any subclass of it, such as DynamicCardShareBean or
	 * DynamicNewsShareBean, can be attached here.
	 */
	public BaseBean extraObj;

	public Bitmap bitmap;

	public boolean isVisibilityTime = false;

	public String visibilityTime = "";

}
