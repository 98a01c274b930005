/*
 * Collects the recent-contact work flows, runs them on one background thread and hands their
 * merged models to a LoadListener. Building a Control adds it to ChannelBroadcastReceiver's static
 * listener list, so network-change and alarm events reach it and pass to the handler stored by
 * setEventHandler; clear takes it off that list. Flows are called in the order addWorkFlow
 * received them, and their results are concatenated in that order.
 */
package com.valnetec.yunpian.app.say_say.recent_contact.control;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.valnetec.yunpian.app.say_say.recent_contact.model.BaseModel;
import com.valnetec.yunpian.app.say_say.recent_contact.work_flow.ChatWorkFlow;
import com.valnetec.yunpian.app.say_say.recent_contact.work_flow.WorkFlow;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.xmpp.service.ChannelBroadcastReceiver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 
 * title: 调用逻辑模块 
*/
public class Control implements ChannelBroadcastReceiver.EventHandler {
	private final String TAG = Control.class.getName();
	// 存储相关数据
	private List<WorkFlow> mWorkerVector;
	// 网络变化及闹钟事件的转发接口
	private ChannelBroadcastReceiver.EventHandler mHandler;
	// 加载完成监听接口
	private LoadListener mLoadListener;

	// 构造器
	public Control() {
		this.mWorkerVector = new ArrayList<WorkFlow>();
		// The Control is removed from this static list only in clear, so until clear runs the list
		// keeps a reference to it.
		ChannelBroadcastReceiver.mListeners.add(this);
	}

	/** Title: 清空所有通知消息 */
	public void cleanNotice(Context ctx) {
		NotificationManager nm;
		try {
			nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			// Any failure, such as a null context, is only logged, and the caller gets no signal.
			nm.cancelAll();
		} catch(Exception e) {
			LogUtil.e("cleanNotice: error " + e.getMessage());
		}
	}
	
	/**
	 * @Title: setEventHandler
	 * @return void [返回类型]
	 * @Description: 注册通知接口
	 */
	public void setEventHandler(ChannelBroadcastReceiver.EventHandler handler) {
		mHandler = handler;
	}
	
	// 设置加载监听
	public void setLoadListener(LoadListener listener) {
		this.mLoadListener = listener;
	}
	
	/**
	 * @Title: addWorkFlow
	 * @return void [返回类型]
	 * @Description: 添加工作流
	 */
	public void addWorkFlow(WorkFlow workFlow) {
		// Null flows are dropped, so every entry the worker thread calls is non-null.
		if (workFlow != null) {
			mWorkerVector.add(workFlow);
		}
	}

	/**
	 * Returns the first ChatWorkFlow in insertion order, or null if none was added.
	 */
	public WorkFlow chatFlow() {
		Iterator<WorkFlow> iter = mWorkerVector.iterator();
		WorkFlow chatFlow = null;
		while (iter.hasNext()) {
			WorkFlow tmpFlow = iter.next();
			if (tmpFlow instanceof ChatWorkFlow) {
				chatFlow = tmpFlow;
				break;
			}
		}
		return chatFlow;
	}

	/**
	 * @Title: startWorker
	 * @return void [返回类型]
	 * @Description: 开始工作
	 */
	public synchronized void startWorker() {
		Thread thr = new Thread(new Runnable() {
			@Override
			public void run() {
				if (mWorkerVector == null || mWorkerVector.size() == 0) {
					return ;
				}
				int index = 0;
				List<BaseModel> msgVector = new ArrayList<BaseModel>();
				for (WorkFlow flow : mWorkerVector) {
					// Each flow's list is appended in turn, and a null result adds nothing: flows
					// returning 1 model, null, and 2 models give 3 models.
					List<BaseModel> msgData = flow.startWork();
					if (msgData != null) {
						msgVector.addAll(msgData);
					}
					index++;
				}
				Log.d(TAG, "startWorker index :" + index + "; vector size:" + mWorkerVector.size());
				// 都返回以后, 则说明数据读取成功, 需要更新
				if (index == mWorkerVector.size() && mLoadListener != null) {
					Log.d(TAG, "startWorker msgVector:" + msgVector.size());
					// This runs on the worker thread, not the caller's, so the listener must move
					// any UI work to the main thread itself.
					mLoadListener.loadFinish(msgVector);
				}
			}
		});
		thr.start();
	}
	
	// 清空
	public void clear() {
		// The list is replaced, so a running worker keeps its old one; this Control leaves the static listener list.
		this.mWorkerVector = new ArrayList<WorkFlow>();
		ChannelBroadcastReceiver.mListeners.remove(this);
	}

	@Override
	public void onNetChange() {
		// Events that arrive before setEventHandler is called are dropped.
		if (mHandler != null) {
			mHandler.onNetChange();
		}
	}

	@Override
	public void onAlarmReceive() {
		if (mHandler != null) {
			mHandler.onAlarmReceive();
		}
	}
}
