/*
 * Holds one process-wide queue of ContentElement items, created on first use and bounded at 100.
 * Producers call addElement, which gives up at once when the queue is full, and a consumer calls
 * getAndRemoveContent, which waits until an item arrives.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.chat_queue;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 发送消息队列
 * 		说明:单例
 */
public class SendMsgQueue {
	private final String  TAG                  = SendMsgQueue.class.getName();
	private final Integer MAX_SIZE;
	private BlockingQueue<ContentElement> mSendQueue;
	private static SendMsgQueue           mInstance;
	
	private SendMsgQueue() {
		MAX_SIZE = 100;
		mSendQueue = new ArrayBlockingQueue<ContentElement>(MAX_SIZE);
	}
	//单例
	public static synchronized SendMsgQueue getInstance() {
		if (null == mInstance) {
			mInstance = new SendMsgQueue();
		}
		return mInstance;
	}
	/**
	 * 功能:添加元素
	 * @param content 		元素内容
	 * @return  true/false/
	 */
	public boolean addElement(ContentElement content) {
		boolean bRet = false;
		// The zero-timeout offer below also rejects when full, which covers another producer
		// taking the last slot after this size check.
		int nCnt = mSendQueue.size();
		if (nCnt >= MAX_SIZE) {
			Log.d(TAG, "putInQueue send queue is full");
			return bRet;
		} 
		
		try {
			bRet = mSendQueue.offer(content, 0, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		return bRet;
	}
	//获取元素并移除
	public ContentElement getAndRemoveContent() {
		ContentElement content = null;
		try {
			// take waits; if the thread is interrupted, null is returned.
			content = mSendQueue.take();
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
		return content;
	}
}
