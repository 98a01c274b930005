package com.valnetec.yunpian.app.message_channel.manager;

import android.os.SystemClock;
import android.util.Log;

import com.valnetec.yunpian.app.message_channel.xmpp.XmppProtocol;
import com.valnetec.yunpian.app.say_say.details_page.chat.chat_queue.ContentElement;
import com.valnetec.yunpian.app.say_say.details_page.chat.chat_queue.SendMsgQueue;
import com.valnetec.yunpian.app.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 取出数据发出去
 */
public class SendQueueContent {
	private String TAG = SendQueueContent.class.getName();
	
	/**
	 * Takes messages from SendMsgQueue and sends them over XMPP on a single worker thread.
	 */
	private SendMsgQueue mQueueManager = SendMsgQueue.getInstance();
	private XmppProtocol xmppProtocol = new XmppProtocol();
	private ChatDbManager mChatDb = new ChatDbManager();
	private ExecutorService executorService = Executors.newSingleThreadExecutor();
	
	//在单独线程中循环发送队列中的消息
	public void runSendQueue() {
		// Each call submits another loop to the same single-thread executor. A second loop starts
		// only after the first one ends.
		Runnable sendMsgTask = new Runnable() {
			@Override
			public void run() {
				while (true) {
					ContentElement content = null;
					try {
						//block
						content = mQueueManager.getAndRemoveContent();
						LogUtil.i("get content !");
						boolean bret = xmppProtocol.sendOnlineMessage(
								content.getToJid(), content.getMsgContent(), content.getPacketId());
						// A failed message is put back after a pause (the session is being restored), with no
						// retry limit.
						if (bret) {
							Log.d(TAG, "runSendQueue success packetId:" + content.getPacketId());
							// Sets the stored outgoing row to status 1.
							mChatDb.setMsgReadOrSend(content.getPacketId());
						} 
						else {
							//发送失败，稍后重新放回队列
							Thread.sleep(2000);
							mQueueManager.addElement(content);
						}
					} catch (Exception e) {
						// An exception puts the current message back after a pause and the loop goes on.
						e.printStackTrace();
						if (content != null) {
							SystemClock.sleep(2000);
							mQueueManager.addElement(content);
						}
					}
				}
			}
		};
		
		executorService.execute(sendMsgTask);
	}
}
