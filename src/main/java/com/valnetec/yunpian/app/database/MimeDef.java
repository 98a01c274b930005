/*
 * Holds integer codes that tag kinds of profile data, such as name, company, phones, email and
 * avatar. The values are not contiguous and are not declared in numeric order, and each code shown
 * is distinct.
 */
package com.valnetec.yunpian.app.database;

public class MimeDef {
	
	public final static int MIME_TYPE_DEFAULT = 0;
	
	public final static int MIME_TYPE_HEAD = 1;
	public final static int MIME_TYPE_STATISTIC = 2;
	
	/**
	 * Company and company address come in two numbered pairs: 10 with 11, and 12 with 13.
	 */
	public final static int MIME_TYPE_COMPANY1 = 10;
	public final static int MIME_TYPE_COMPANY_ADDRESS1 = 11;
	public final static int MIME_TYPE_COMPANY2 = 12;
	public final static int MIME_TYPE_COMPANY_ADDRESS2 = 13;
	
	public final static int MIME_TYPE_NAME = 15;
	//部门
	public final static int MIME_TYPE_DEPARTMENT = 16;
	public final static int MIME_TYPE_POSITION = 17;
	
	//头像类型
	public final static int MIME_TYPE_AVATAR = 19;
	public final static int MIME_TYPE_SORT_KEY = 21;
	
	//个人信息
	public final static int MIME_TYPE_EMAIL = 33;//邮箱
	
	/**
	 * POSTCODE is 42 even though it is declared before ADDRESS (40) and FAX (41), so go by the
	 * values, not the order of declaration.
	 */
	public final static int MIME_TYPE_POSTCODE = 42;
	public final static int MIME_TYPE_ADDRESS = 40;//地址
	public final static int MIME_TYPE_FAX = 41;
	public final static int MIME_TYPE_BANNER = 43;
	public final static int MIME_TYPE_BIRTH = 44;//出生日期
	public final static int MIME_TYPE_NOTE = 45;//备注
	
	public final static int MIME_TYPE_MX_COVER = 46;//背景图
	public final static int MIME_TYPE_SUPPLY_DEMAND = 47;//供需
	
	public final static int MIME_TYPE_CARD_BACK = 63;
	
	
	
	public final static int MIME_TYPE_COM_ICON = 60;
	public final static int MIME_TYPE_COM_BRIEF = 61;
	
	public final static int MIME_TYPE_TEMPLATE = 20;//名片模板
	
	/**
	 * The two mobile codes, 30 and 31, are separate from the single PHONE code, 32.
	 */
	public final static int MIME_TYPE_MOBILE1 = 30;
	public final static int MIME_TYPE_MOBILE2 = 31;
	public final static int MIME_TYPE_PHONE = 32;
	
	
	
	public final static int MIME_TYPE_INDUSTRY = 18;//行业
	
	public final static int MIME_TYPE_WENXIN = 35;//微信
	public final static int MIME_TYPE_WEBSITE = 36;//个人网站
	public final static int MIME_TYPE_QQ = 34;//QQ
	
}
