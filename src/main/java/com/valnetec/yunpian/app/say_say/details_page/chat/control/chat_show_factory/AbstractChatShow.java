package com.valnetec.yunpian.app.say_say.details_page.chat.control.chat_show_factory;

import android.content.Context;

import com.valnetec.yunpian.app.say_say.details_page.chat.model.ChatModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.view.MsgView;

/**
 * 聊天信息显示工厂的抽象接口
 */
public interface AbstractChatShow {
    /**
     * 创建聊天信息模型
     *
     * @return 聊天信息模型
     */
    ChatModel createChatModel();


    /**
     * 创建聊天信息显示view
     *
     * @return view
     */
    MsgView createMsgView(Context context, ChatModel model);

}
