/*
 * Stand-in for the old Weibo share SDK (com.sina.weibo.sdk), written from the app's callers: the
 * text of a shared Weibo message.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
