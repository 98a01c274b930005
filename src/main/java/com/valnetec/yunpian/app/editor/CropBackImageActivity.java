/*
 * Crops like CropImageActivity but returns a 750 by 512 image.
 */
package com.valnetec.yunpian.app.editor;

/**
 * 裁剪封面、背面图片：与头像裁剪相同，只是裁剪框为横幅比例
 */
public class CropBackImageActivity extends CropImageActivity {

	@Override
	protected int getCropWidth() {
		return 750;
	}

	@Override
	protected int getCropHeight() {
		return 512;
	}
}
