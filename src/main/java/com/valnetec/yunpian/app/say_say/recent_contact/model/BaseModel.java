package com.valnetec.yunpian.app.say_say.recent_contact.model;

import android.widget.ImageView;

import com.valnetec.yunpian.app.say_say.recent_contact.control.SaysayType;

import java.io.Serializable;

/**
 * One row in the recent-contact list, built by a work flow. mTime is in milliseconds and is the
 * key ModelSort orders by.
 */
public class BaseModel implements Serializable {
	/**
	 * For chat rows this holds the peer jid, which is passed back to ClickListener callbacks.
	 */
	private String mUserId;
	private String mTitle;
	private String mInfo;
	// 时间单位毫秒
	private long mTime;
	// 消息类型
	private SaysayType mType;
	// 新消息数量
	private int mNewMsgCnt;
	// 点击监听接口
	private ClickListener mClickListener;
	
	/**
	 * @Title: setUserId
	 * @param userId
	 * @return void [返回类型]
	 * @Description: 设置各个用户的ID
	 */
	public void setUserId(String userId) {
		this.mUserId = userId;
	}
	
	/** Title: getUserId */
	public String getUserId() {
		return this.mUserId;
	}
	
	/**
	 * @Title: setTitle
	 * @param title
	 * @return void [返回类型]
	 * @Description: 设置标题
	 */
	public void setTitle(String title) {
		this.mTitle = title;
	}
	
	/** Title: getTitle */
	public String getTitle() {
		return this.mTitle;
	}
	
	/**
	 * @Title: setInfo
	 * @param info
	 * @return void [返回类型]
	 * @Description: 设置内容
	 */
	public void setInfo(String info) {
		this.mInfo = info;
	}
	
	/** Title: getInfo */
	public String getInfo() {
		return this.mInfo;
	}
	
	/**
	 * @Title: setTime
	 * @param time
	 * @return void [返回类型]
	 * @Description: 设置时间
	 */
	public void setTime(long time) {
		this.mTime = time;
	}
	
	/** Title: getTime */
	public long getTime() {
		return this.mTime;
	}
	
	/**
	 * @Title: setType
	 * @param type
	 * @return void [返回类型]
	 * @Description: 设置数据消息类型
	 */
	public void setType(SaysayType type) {
		this.mType = type;
	}
	
	/**
	 * @Title: getType
	 * @return SaysayType [返回类型]
	 * @Description: 获取数据类型
	 */
	public SaysayType getType() {
		// May be null; the shown flows never set it.
		return this.mType;
	}
	
	/**
	 * @Title: setIconView
	 * @param view
	 * @return void [返回类型]
	 * @Description: 关联图片资源
	 */
	public void setIconView(ImageView view) {
	}
	
	/**
	 * @Title: setNewMsgCnt
	 * @param msgCnt
	 * @return void [返回类型]
	 * @Description: 设置新消息数量
	 */
	public void setNewMsgCnt(int msgCnt) {
		this.mNewMsgCnt = msgCnt;
	}
	
	/**
	 * @Title: getNewMsgCnt
	 * @return int [返回类型]
	 * @Description: 获取新消息数量
	 */
	public int getNewMsgCnt() {
		// Stays 0 unless a flow sets it.
		return this.mNewMsgCnt;
	}

	/**
	 * @Title: setClickListener
	 * @param clickListener
	 * @Description: 设置点击响应
	 */
	public void setClickListener(ClickListener clickListener) {
		this.mClickListener = clickListener;
	}
	
	/**
	 * @Title: getClickListener
	 * @return ClickListener [返回类型]
	 * @Description: 获取点击响应
	 */
	public ClickListener getClickListener() {
		return this.mClickListener;
	}
	
	/**
	 * 点击响应接口
	 */
	public interface ClickListener {
		/**
		 * @Title: onClick
		 * @return void [返回类型]
		 * @Description: 点击响应回调函数
		 */
		void onClick(String toJid);

		/**
		 * @Title: onLongClick
		 * @return void [返回类型]
		 * @Description: 长点击回调函数
		 */
		void onLongClick(String toJid);
	}
}
