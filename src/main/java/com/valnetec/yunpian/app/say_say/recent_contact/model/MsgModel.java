package com.valnetec.yunpian.app.say_say.recent_contact.model;

import android.widget.ImageView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.util.CommonUtil;

/**
 * Icon comes from a URL, or from a bundled image for the platform helper row.
 */
public class MsgModel extends BaseModel {
	// 用户头像
	private String mIconUrl;
	// 用户头像背景颜色
	private int mBgColor;
	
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
	 * @Title: setIconUrl
	 * @param url
	 * @return void [返回类型]
	 * @Description: 设置图标Url
	 */
	public void setIconUrl(String url) {
		this.mIconUrl = url;
	}

	/**
	 * @Title: setIconView
	 * @param view
	 * @return void [返回类型]
	 * @Description: 设置图像并更新
	 */
	public void setIconView(ImageView view) {
		// This literal must stay equal to ChatWorkFlow.PALT_INTRO_URL, which marks the platform
		// helper row.
		if(this.mIconUrl.equals("palt_intro_url")){
			view.setImageResource(R.drawable.ic_plat_intro);
		}else{
			CommonUtil.loadImage(view, this.mIconUrl, null);	
		}
		// The background colour is applied on both branches; it is 0 unless setBgColor was called.
		view.setBackgroundColor(this.mBgColor);
	}
}
