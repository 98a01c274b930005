/*
 * Stand-in for the old Weibo share SDK (com.sina.weibo.sdk), written from the app's callers: a
 * shared Weibo message made of a text and an optional picture.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
}
