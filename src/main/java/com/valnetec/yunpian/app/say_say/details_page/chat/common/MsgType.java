package com.valnetec.yunpian.app.say_say.details_page.chat.common;

/**
 * 消息类型
 */
public class MsgType {
	// 文字
	public static final int CHAT_MSG_TYPE_TEXT = 0x1f4;
	// 语音
	public static final int CHAT_MSG_TYPE_VOICE = 0x1f5;
	// 图片
	public static final int CHAT_MSG_TYPE_PICTURE = 0x1f6;
	// 文件
	public static final int CHAT_MSG_TYPE_FILE = 0x1f7;
	// 视频
	public static final int CHAT_MSG_TYPE_VIDIO = 0x1f8;
	// 信息
	public static final int CHAT_MSG_TYPE_INFO = 0x1f9;
	// 名片
	public static final int CHAT_MSG_TYPE_NAME_CARD = 0x1fa;
	// 位置
	public static final int CHAT_MSG_TYPE_LOCATION = 0x1fb;
	// 支付
	public static final int CHAT_MSG_TYPE_PAY = 0x1fc;
	// 会议
	public static final int CHAT_MSG_TYPE_MEETING = 0x1fd;
	// 表情
	public static final int CHAT_MSG_TYPE_FACE = 0x1fe;
	// 转账
	public static final int CHAT_MSG_TYPE_TRANSFER = 0x1ff;
	// 发送介绍
	public static final int CHAT_MSG_TYPE_SEND_INTRODUCE = 0x200;
	// 回应介绍
	public static final int CHAT_MSG_TYPE_RSP_INTRODUCE = 0x201;
	//帮忙介绍
	public static final int CHAT_MSG_TYPE_HELP_INTRODUCE = 0x202;
	//回应帮忙介绍
	public static final int CHAT_MSG_TYPE_RESP_HELP_INTRODUCE = 0x203;
	
}
