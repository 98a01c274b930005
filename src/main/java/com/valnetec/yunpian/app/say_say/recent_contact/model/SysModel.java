package com.valnetec.yunpian.app.say_say.recent_contact.model;

import android.widget.ImageView;

/**
 * Icon is a bundled drawable, used for fixed system rows.
 */
public class SysModel extends BaseModel {
	// 用户头像
	private int mIconResId;
	// 用户头像背景颜色
	private int mBgColor;

	/**
	 * @Title: setIconResId
	 * @param resId
	 * @return void [返回类型]
	 * @Description: 设置图标Id
	 */
	public void setIconResId(int resId) {
		this.mIconResId = resId;
	}
	
	/**
	 * @Title: setBgColor
	 * @param color
	 * @return void [返回类型]
	 * @Description: 设置图标背景颜色
	 */
	public void setBgColor(int color) {
		this.mBgColor = color;
	}

	/**
	 * @Title: setIconView
	 * @param view
	 * @return void [返回类型]
	 * @Description: 设置图像并更新
	 */
	public void setIconView(ImageView view) {
		// A null view is ignored.
		if (view != null) {
			view.setImageResource(this.mIconResId);
			view.setBackgroundColor(this.mBgColor);
		}
	}
}
