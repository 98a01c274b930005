/*
 * Factory for VoiceShowModel and VoiceMsgView. createChatModel makes a model and keeps it,
 * mountDbWorker hands the worker to it, and createMsgView wraps the supplied model. A new
 * createChatModel call replaces the kept model.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.control.chat_show_factory;

import android.content.Context;

import com.valnetec.yunpian.app.say_say.details_page.chat.model.ChatModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.model.VoiceShowModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.view.MsgView;
import com.valnetec.yunpian.app.say_say.details_page.chat.view.VoiceMsgView;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.DBWoker;

/**
 * 语音显示对象工厂
 */
public class VoiceShowCreator extends ChatShowCreator {
    private VoiceShowModel mVoiceShowModel;
    private VoiceMsgView mVoiceMsgView;

    @Override
    public ChatModel createChatModel() {
        mVoiceShowModel = new VoiceShowModel();
        return mVoiceShowModel;
    }

    @Override
    public MsgView createMsgView(Context context, ChatModel model) {
        mVoiceMsgView = new VoiceMsgView(context, model);
        return mVoiceMsgView;
    }

    /**
     * Order matters: createChatModel must run first, because mVoiceShowModel is null until it
     * does.
     */
    @Override
    public void mountDbWorker(DBWoker woker) {
        mVoiceShowModel.mountWorker(woker);
    }

}
