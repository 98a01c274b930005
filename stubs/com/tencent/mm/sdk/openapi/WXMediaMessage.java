/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi): a shared message with its title,
 * description, thumbnail bytes and content object.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
