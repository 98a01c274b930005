/*
 * Factory that builds an IntroShowModel and an IntroMsgView for it. The newest model is kept so
 * that mountDbWorker can attach the database worker. The view is built from whichever model the
 * caller passes in.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.control.chat_show_factory;

import android.content.Context;

import com.valnetec.yunpian.app.say_say.details_page.chat.model.ChatModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.model.IntroShowModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.view.IntroMsgView;
import com.valnetec.yunpian.app.say_say.details_page.chat.view.MsgView;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.DBWoker;

/**
 * 神介绍显示对象工厂
 */
public class IntroShowCreator extends ChatShowCreator {
    private IntroShowModel mIntroShowModel;
    private IntroMsgView mIntroMsgView;

    @Override
    public ChatModel createChatModel() {
        mIntroShowModel = new IntroShowModel();
        return mIntroShowModel;
    }

    @Override
    public MsgView createMsgView(Context context, ChatModel model) {
        mIntroMsgView = new IntroMsgView(context, model);
        return mIntroMsgView;
    }

    /**
     * Only valid after createChatModel, because mIntroShowModel is unset until then. Earlier
     * models created by this factory no longer receive the worker.
     */
    @Override
    public void mountDbWorker(DBWoker woker) {
        mIntroShowModel.mountWorker(woker);
    }

}
