package com.valnetec.yunpian.app.constant;

/**
 * URL常量类
 * 
 */
public class UrlConstant {
	/**
	 * 功能介绍URL
	 */
	public static final String FUCNTION_INTRODUCTION_URL = "http://www.cardapp.example/h-nd-15.html";
	/**
	 * 网页搜索URL，后接搜索关键字
	 */
	public static final String WEB_SEARCH_URL = "http://www.baidu.com/s?wd=";
}
