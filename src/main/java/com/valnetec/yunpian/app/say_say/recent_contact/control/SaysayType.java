/*
 * Message kinds for the recent-contact list, each carrying an integer code that getType reads and
 * valueOf(int) maps back.
 */
package com.valnetec.yunpian.app.say_say.recent_contact.control;

public enum SaysayType {
	// 信息官网
	INFORMATION(1),
	// 公告
	ANNOUNCEMENT(2),
	// 聊天信息
	CHAT_MSG(3),
	// 推荐
	RECOMMEND(4),
	//　下线
	OFF_LINE(5);
	
	// 构造函数
	private SaysayType(int _type) {
		this.type = _type;
	}
	
	// 获取消息类型
	public static SaysayType valueOf(int value) {
		SaysayType type = null;
		// Codes 1 to 4 map to their constants, and any other value leaves type null, so callers
		// must check the result.
		switch (value) {
		case 1:
			type = INFORMATION;
			break;
		case 2:
			type = ANNOUNCEMENT;
			break;
		case 3:
			type = CHAT_MSG;
			break;
		case 4:
			type = RECOMMEND;
			break;
		}
		return type;
	}

	// 获取消息类型
	public int getType() {
		return this.type;
	}

	// 消息类型
	private int type;
}
