/*
 * Factory for IntroRespShowModel and IntroRespMsgView. createChatModel stores each new model,
 * which mountDbWorker later uses. createMsgView builds its view from the model argument rather
 * than from the stored field.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.control.chat_show_factory;

import android.content.Context;

import com.valnetec.yunpian.app.say_say.details_page.chat.model.ChatModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.model.IntroRespShowModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.view.IntroRespMsgView;
import com.valnetec.yunpian.app.say_say.details_page.chat.view.MsgView;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.DBWoker;

/**
 * 介绍者神服务回复工厂
 */
public class IntroRespShowCreator extends ChatShowCreator {
    private IntroRespShowModel mIntroRespModel;
    private IntroRespMsgView mInstroRespView;

    @Override
    public ChatModel createChatModel() {
        mIntroRespModel = new IntroRespShowModel();
        return mIntroRespModel;
    }

    @Override
    public MsgView createMsgView(Context context, ChatModel model) {
        mInstroRespView = new IntroRespMsgView(context, model);
        return mInstroRespView;
    }

    /**
     * Depends on createChatModel having run, because mIntroRespModel is null before that. Each new
     * model replaces the one that receives the worker.
     */
    @Override
    public void mountDbWorker(DBWoker woker) {
        mIntroRespModel.mountWorker(woker);
    }
}
