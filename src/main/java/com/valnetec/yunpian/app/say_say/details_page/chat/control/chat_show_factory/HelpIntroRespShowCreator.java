/*
 * Factory pairing a HelpIntroRespShowModel with a HelpIntroRespMsgView. createChatModel builds a
 * new model and keeps it, and mountDbWorker passes the worker to that kept model. createMsgView
 * wraps whatever model it is given, not necessarily the kept one.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.control.chat_show_factory;

import android.content.Context;

import com.valnetec.yunpian.app.say_say.details_page.chat.model.ChatModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.model.HelpIntroRespShowModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.view.HelpIntroRespMsgView;
import com.valnetec.yunpian.app.say_say.details_page.chat.view.MsgView;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.DBWoker;

/**
 * 被介绍用户介绍回复工厂
 */
public class HelpIntroRespShowCreator extends ChatShowCreator {
    private HelpIntroRespShowModel mModel;
    private HelpIntroRespMsgView mView;

    /**
     * Call createChatModel first, because mModel is null until then. After several creations, only
     * the latest model receives the worker.
     */
    @Override
    public void mountDbWorker(DBWoker woker) {
        mModel.mountWorker(woker);
    }

    @Override
    public ChatModel createChatModel() {
        mModel = new HelpIntroRespShowModel();
        return mModel;
    }

    @Override
    public MsgView createMsgView(Context context, ChatModel model) {
        mView = new HelpIntroRespMsgView(context, model);
        return mView;
    }

}
