/*
 * Factory for PicShowModel and PicMsgView. createChatModel returns a fresh model and remembers it.
 * mountDbWorker attaches the worker to that remembered model, and createMsgView wraps the model
 * argument.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.control.chat_show_factory;

import android.content.Context;

import com.valnetec.yunpian.app.say_say.details_page.chat.model.ChatModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.model.PicShowModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.view.MsgView;
import com.valnetec.yunpian.app.say_say.details_page.chat.view.PicMsgView;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.DBWoker;

/**
 * 图片显示对象工厂
 */
public class PicShowCreator extends ChatShowCreator {
    private PicShowModel mPicShowModel;
    private PicMsgView mPicMsgView;

    @Override
    public ChatModel createChatModel() {
        mPicShowModel = new PicShowModel();
        return mPicShowModel;
    }

    @Override
    public MsgView createMsgView(Context context, ChatModel model) {
        mPicMsgView = new PicMsgView(context, model);
        return mPicMsgView;
    }

    /**
     * Call this after createChatModel, because mPicShowModel starts as null. Repeated creations
     * leave only the last model reachable here.
     */
    @Override
    public void mountDbWorker(DBWoker woker) {
        mPicShowModel.mountWorker(woker);
    }

}
