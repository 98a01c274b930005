package com.valnetec.yunpian.app.dynamic.http.global;

/**
 * 动态模块，json数据字段共通处理类
 * 
 */
public class DynamicJsonContants {
	//文本类型
	public static final int TYPE_TEXT=1;
	//图片类型
	public static final int TYPE_IMG=2;
	//名片分享
	public static final int TYPE_CARD_SHARE=6;
	//新闻分享
	public static final int TYPE_NEWS_SHARE=7;
	//名片分享json字段
	//名片ID
	public static final String JP_CARD_ID="cardID";
	//名片所属用户ID
	public static final String JP_CARD_OWNER_ID="cardOwnerID";
	//名片所属用户姓名
	public static final String JP_CARD_NAME="cardName";
	//名片所属用户公司
	public static final String JP_CARD_COMPANY="cardCompany";
	//名片所属用户职位
	public static final String JP_CARD_JOB="cardJob";
	//名片所属用户头像
	public static final String JP_CARD_IMG_URL="cardImageURL";
	//新闻分享json字段
	//新闻标题
	public static final String JP_NEWS_TITLE="newsTitle";
	//新闻链接
	public static final String JP_NEWS_URL="newsURL";
	//新闻首图
	public static final String JP_NEWS_IMG_URL="newsImageURL";
}
