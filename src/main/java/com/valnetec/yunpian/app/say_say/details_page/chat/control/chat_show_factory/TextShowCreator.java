/*
 * Factory that pairs TextShowModel with TextMsgView. Each createChatModel call stores a new model
 * for mountDbWorker. createMsgView builds the view around the model it receives, which need not be
 * the stored one.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.control.chat_show_factory;

import android.content.Context;

import com.valnetec.yunpian.app.say_say.details_page.chat.model.ChatModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.model.TextShowModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.view.MsgView;
import com.valnetec.yunpian.app.say_say.details_page.chat.view.TextMsgView;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.DBWoker;

/**
 * 文本显示对象工厂
 */
public class TextShowCreator extends ChatShowCreator {
    private TextShowModel mTextShowModel;
    private TextMsgView mTextMsgView;

    @Override
    public ChatModel createChatModel() {
        mTextShowModel = new TextShowModel();
        return mTextShowModel;
    }

    @Override
    public MsgView createMsgView(Context context, ChatModel model) {
        mTextMsgView = new TextMsgView(context, model);
        return mTextMsgView;
    }

    /**
     * Requires an earlier createChatModel call, because mTextShowModel is null before it. Only the
     * most recent model gets the worker.
     */
    @Override
    public void mountDbWorker(DBWoker woker) {
        mTextShowModel.mountWorker(woker);
    }
}
