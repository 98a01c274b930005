package com.valnetec.yunpian.app.say_say.details_page.chat.control;

/**
 * 聊天信息控制器基类
 */
public abstract class MsgCtrl {
}
