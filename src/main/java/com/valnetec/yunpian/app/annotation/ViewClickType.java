/*
 * Integer codes for the clickType of Click; CLICK, 0, is its default.
 */
package com.valnetec.yunpian.app.annotation;

/**
 * 点击类型
 * 
 */
public class ViewClickType {

	public static final int CLICK = 0;
	public static final int ITEM_CLICK = 1;
	public static final int LONG_CLICK = 2;
	
	
}
