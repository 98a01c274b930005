/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi): a web page link as the content of
 * a shared message.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
