/*
 * Stand-in for the old Weibo share SDK (com.sina.weibo.sdk), written from the app's callers: the
 * picture of a shared Weibo message.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
	public Bitmap bitmap;

	public void setImageObject(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
