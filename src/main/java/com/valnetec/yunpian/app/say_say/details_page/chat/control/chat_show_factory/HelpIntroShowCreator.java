/*
 * Factory that creates a HelpIntroShowModel, keeps it for mountDbWorker, and wraps a supplied
 * model in a HelpIntroMsgView. A later createChatModel call replaces the kept model.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.control.chat_show_factory;

import android.content.Context;

import com.valnetec.yunpian.app.say_say.details_page.chat.model.ChatModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.model.HelpIntroShowModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.view.HelpIntroMsgView;
import com.valnetec.yunpian.app.say_say.details_page.chat.view.MsgView;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.DBWoker;

/**
 * 被介绍用户介绍通知信息的显示对象工厂
 */
public class HelpIntroShowCreator extends ChatShowCreator {

    private HelpIntroShowModel mModel;
    private HelpIntroMsgView mView;

    /**
     * Needs a prior createChatModel call, because mModel starts as null. The worker goes only to
     * the most recently created model.
     */
    @Override
    public void mountDbWorker(DBWoker woker) {
        mModel.mountWorker(woker);
    }

    @Override
    public ChatModel createChatModel() {
        mModel = new HelpIntroShowModel();
        return mModel;
    }

    @Override
    public MsgView createMsgView(Context context, ChatModel model) {
        mView = new HelpIntroMsgView(context, model);
        return mView;
    }
}
