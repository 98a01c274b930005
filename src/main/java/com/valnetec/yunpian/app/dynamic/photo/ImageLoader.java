/*
 * Wraps Universal-Image-Loader behind one shared instance so callers can show a local path or a
 * URL in an ImageView.
 */
package com.valnetec.yunpian.app.dynamic.photo;

import android.widget.ImageView;

/** 显示本地图片（路径），由 Universal-Image-Loader 加载和缓存 */
public class ImageLoader {
	private static final ImageLoader sInstance = new ImageLoader();

	public enum Type {
		LIFO
	}

	public static ImageLoader getInstance() {
		return sInstance;
	}

	/** 线程数和加载顺序由 Universal-Image-Loader 的配置决定 */
	public static ImageLoader getInstance(int threadCount, Type type) {
		// The arguments are not used; the same instance comes back.
		return sInstance;
	}

	public void loadImage(String path, ImageView imageView) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
				path.contains("://") ? path : "file://" + path, imageView);
	}
}
