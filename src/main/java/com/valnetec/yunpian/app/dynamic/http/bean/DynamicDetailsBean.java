/*
 * Detail payload for one feed item: the item's own fields, its comment list and two avatar lists.
 * convertToDynamicBeanWrapper turns the item part into a new DynamicBean inside a
 * DynamicBeanWrapper, giving detail data the same DynamicBean type that list items use. It reads
 * text and feedinfo, so it should run after those fields are filled.
 */
package com.valnetec.yunpian.app.dynamic.http.bean;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.dynamic.http.json.JsonColunm;
import com.valnetec.yunpian.app.dynamic.utils.ExpressionsUtils;

import java.util.List;

public class DynamicDetailsBean {

	// /////////
	// 以下数据为动态
	// /////////

	@JsonColunm(name = "uid")
	public int uid;

	@JsonColunm(name = "name")
	public String name;

	@JsonColunm(name = "time")
	public String time;

	@JsonColunm(name = "avatar")
	public String avatar;

	@JsonColunm(name = "images")
	public List<String> images;

	@JsonColunm(name = "width_and_length")
	public List<DynamicImgWH> imageWH;

	@JsonColunm(name = "text")
	public String text;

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

	@JsonColunm(name = "fedid")
	public int fedid;

	@JsonColunm(name = "parentfed")
	public String parentfed;

	@JsonColunm(name = "userinfo")
	public VisitingCardInfoBean userinfo;

	@JsonColunm(name = "feedinfo")
	public DynamicBean feedinfo;

	@JsonColunm(name = "fed_iscomment")
	public int fed_iscomment;

	@JsonColunm(name = "extra_info")
	public String extra_info;

	@JsonColunm(name = "company")
	public String company;

	@JsonColunm(name = "position")
	public String position;

	@JsonColunm(name = "activity")
	public DynamicActivityBean activity;

	public BaseBean extraObj;

	// /////////
	// 以下数据为评论列表
	// /////////
	@JsonColunm(name = "list")
	public List<DynamicCommentBean> list;

	// /////////
	// 以下为头像列表
	// /////////
	@JsonColunm(name = "award_avatar")
	public List<String> award_avatar;

	@JsonColunm(name = "spread_avatar")
	public List<String> spread_avatar;

	/**
	 * 部分数据不会转换，如： fed_type、isSelected、bitmap、award_avatar、spread_avatar
	 */
	public DynamicBeanWrapper convertToDynamicBeanWrapper() {
		// The new DynamicBean shares references with this object: images, imageWH, supply,
		// userinfo, feedinfo, activity and extraObj are assigned, not copied, so changes made
		// through either object show in both.
		DynamicBeanWrapper beanWrapper = new DynamicBeanWrapper();
		DynamicBean dynamicBean = new DynamicBean();
		dynamicBean.name = this.name;
		dynamicBean.uid = this.uid;
		dynamicBean.fedid = this.fedid;
		dynamicBean.avatar = this.avatar;
		dynamicBean.type = this.type;
		dynamicBean.comment = this.comment;
		dynamicBean.repost = this.repost;
		dynamicBean.award = this.award;
		dynamicBean.text = this.text;
		// Converts text into the styled CharSequence through ExpressionsUtils, using the context
		// returned by YunPianApplication.getApplication() and passing true as the third argument.
		dynamicBean.textCharSequence = ExpressionsUtils
				.convertNormalStringToSpannableString(YunPianApplication
						.getApplication(), this.text, true);
		dynamicBean.supply = this.supply;
		dynamicBean.images = this.images;
		dynamicBean.imageWH = this.imageWH;
		dynamicBean.userinfo = this.userinfo;
		dynamicBean.parentfed = this.parentfed;
		dynamicBean.feedinfo = this.feedinfo;
		// feedinfo is the same object as this.feedinfo, so setting its textCharSequence here also
		// changes the nested item held by this bean; the null check skips items that have no
		// nested feed.
		if (dynamicBean.feedinfo != null) {
			dynamicBean.feedinfo.textCharSequence = ExpressionsUtils
					.convertNormalStringToSpannableString(YunPianApplication
							.getApplication(), dynamicBean.feedinfo.text, true);
		}
		dynamicBean.fed_iscomment = this.fed_iscomment;
		dynamicBean.extra_info = this.extra_info;
		dynamicBean.company = this.company;
		dynamicBean.position = this.position;
		dynamicBean.extraObj = this.extraObj;

		// The comment list and the avatar lists are not placed on the wrapper, so commentList,
		// avatarList, titleStr, typeDes and type stay at their defaults.
		beanWrapper.dynamicBean = dynamicBean;
		beanWrapper.activityBean = this.activity;
		return beanWrapper;
	}
}
