/*
 * Controls one chat conversation's message display. It owns a database worker bound to the peer's
 * id, passes the worker's change and load callbacks on to the caller's listener, and builds
 * message views by type through creator classes that each make a model, build a view on it and
 * attach the shared worker. A scroll counter starting at 1 grows with each addScrollCnt call and
 * is handed to the worker by orderWorker; a change notification resets it to 1. Call
 * unregContentProvider when done so the worker is shut down.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.control;

import android.content.Context;
import android.util.Log;

import com.valnetec.yunpian.app.say_say.details_page.chat.common.MsgType;
import com.valnetec.yunpian.app.say_say.details_page.chat.control.chat_show_factory.ChatShowCreator;
import com.valnetec.yunpian.app.say_say.details_page.chat.control.chat_show_factory.HelpIntroRespShowCreator;
import com.valnetec.yunpian.app.say_say.details_page.chat.control.chat_show_factory.HelpIntroShowCreator;
import com.valnetec.yunpian.app.say_say.details_page.chat.control.chat_show_factory.IntroRespShowCreator;
import com.valnetec.yunpian.app.say_say.details_page.chat.control.chat_show_factory.IntroShowCreator;
import com.valnetec.yunpian.app.say_say.details_page.chat.control.chat_show_factory.PicShowCreator;
import com.valnetec.yunpian.app.say_say.details_page.chat.control.chat_show_factory.TextShowCreator;
import com.valnetec.yunpian.app.say_say.details_page.chat.control.chat_show_factory.VoiceShowCreator;
import com.valnetec.yunpian.app.say_say.details_page.chat.model.ChatModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.view.MsgView;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.ChangeListener;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.ChatDBInfo;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.ChatDBWorker;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.DBWoker;

import java.util.List;

public class ChatMsgCtrl extends MsgCtrl {
	private Context          mCtx;
	private ChangeListener   mListener;
	private DBWoker          mWorker;
	/**
	 * Query index given to the worker's setQueryIndex; for example, after two addScrollCnt calls
	 * it is 3 until the next change resets it.
	 */
	private int              mScrollCnt;
	
	public ChatMsgCtrl(Context context, String peerUserID, ChangeListener listener) {
		this.mCtx = context;
		mScrollCnt = 1;
		mListener = listener;
		// The wrapper callbacks drop events when no listener was given, and in that case the
		// scroll count is not reset on change either.
		mWorker = new ChatDBWorker(context, new ChangeListener() {
			@Override
			public void onChange(boolean selfChange) {
				if (null!=mListener) {
					mScrollCnt = 1;
					mListener.onChange(selfChange);
				}
			}

			@Override
			public void onLoadFinish(List<ChatDBInfo> datalist) {
				if (null!=mListener) {
					mListener.onLoadFinish(datalist);
				}
			}
		});
		mWorker.setPeerJid(peerUserID);
	}
	
	public void addScrollCnt() {
		mScrollCnt = mScrollCnt + 1;
		Log.d("addScrollCnt", "mScrollCnt:"+mScrollCnt);
	}
	
	public void orderWorker() {
		// startWork runs only when setQueryIndex returns true.
		boolean bRet = mWorker.setQueryIndex(mScrollCnt);
		if (bRet == true) {//激活
			mWorker.startWork();
		}
	}
	
	public int getShowPos() {
		return mWorker.getShowPos();
	}
	
	/**
	 * Each call makes a fresh creator, model and view, and mounts the shared worker on the creator
	 * once the view exists.
	 */
	public MsgView createMsgView(int type) {
		ChatShowCreator  showCreator = null;
		MsgView          mv          = null;
		ChatModel        cm          = null;
		// Only seven MsgType codes are handled here; any other type leaves mv null.
		switch (type) {
		case MsgType.CHAT_MSG_TYPE_TEXT:
			showCreator = new TextShowCreator();
			cm = showCreator.createChatModel();
			mv = showCreator.createMsgView(mCtx, cm);
			showCreator.mountDbWorker(mWorker);
			break;
		case MsgType.CHAT_MSG_TYPE_VOICE:
			showCreator = new VoiceShowCreator();
			cm = showCreator.createChatModel();
			mv = showCreator.createMsgView(mCtx, cm);
			showCreator.mountDbWorker(mWorker);
			break;
		case MsgType.CHAT_MSG_TYPE_PICTURE:
			showCreator = new PicShowCreator();
			cm = showCreator.createChatModel();
			mv = showCreator.createMsgView(mCtx, cm);
			showCreator.mountDbWorker(mWorker);
			break;
		case MsgType.CHAT_MSG_TYPE_SEND_INTRODUCE:
			showCreator = new IntroShowCreator();
			cm = showCreator.createChatModel();
			mv = showCreator.createMsgView(mCtx, cm);
			showCreator.mountDbWorker(mWorker);
			break;
		case MsgType.CHAT_MSG_TYPE_RSP_INTRODUCE:
			showCreator = new IntroRespShowCreator();
			cm = showCreator.createChatModel();
			mv = showCreator.createMsgView(mCtx, cm);
			showCreator.mountDbWorker(mWorker);
			break;
		case MsgType.CHAT_MSG_TYPE_HELP_INTRODUCE:
			showCreator = new HelpIntroShowCreator();
			cm = showCreator.createChatModel();
			mv = showCreator.createMsgView(mCtx, cm);
			showCreator.mountDbWorker(mWorker);
			break;
		case MsgType.CHAT_MSG_TYPE_RESP_HELP_INTRODUCE:
			showCreator = new HelpIntroRespShowCreator();
			cm = showCreator.createChatModel();
			mv = showCreator.createMsgView(mCtx, cm);
			showCreator.mountDbWorker(mWorker);
			break;
		}
		// A view is returned only when both the model and the view were created; a null from
		// either gives null.
		if (null==cm || null==mv) {
			mv = null;
		}
		return mv;
	}

	//关闭内容源，包括启停内容源所对应的异步任务类
	public void unregContentProvider() {
		mWorker.layoff();
	}
}
