package com.valnetec.yunpian.app.say_say.details_page.chat.control.chat_show_factory;

import com.valnetec.yunpian.app.say_say.details_page.chat.worker.DBWoker;

/**
 * 聊天信息工厂的抽象类
 */
public abstract class ChatShowCreator implements AbstractChatShow {
    /**
     * 挂载获取数据需要的数据库操作工具
     *
     * @param woker
     */
    public abstract void mountDbWorker(DBWoker woker);
}
