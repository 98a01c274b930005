/*
 * Listens for file-server responses to one outgoing chat message's upload, as a
 * FileTransferListenter. When a response carries a download URL at 100 percent, it stores the URL
 * in the message, reads the row's "pid" from mUri and puts a ContentElement on the send queue for
 * the recipient JID. Upload progress is written back into the same row's "message" column as JSON.
 * The constructor must succeed for messageReceived to have a context, URI and message to work
 * with.
 */
package com.valnetec.yunpian.app.xmpp.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.valnetec.yunpian.app.entity.chat.Msg;
import com.valnetec.yunpian.app.say_say.details_page.chat.chat_queue.ContentElement;
import com.valnetec.yunpian.app.say_say.details_page.chat.chat_queue.SendMsgQueue;
import com.valnetec.yunpian.app.util.ConfigUtil;
import com.file.transfer.client.FileTransferListenter;
import com.file.transfer.client.FileTransferLog;
import com.file.transfer.client.potocol.FileTransferResponse;

/**
 * 监听对接文件服务器回来的响应，获取文件服务器存储路径后,完成消息设置并放入发送队列
 *
 */
public class ClientListenter implements FileTransferListenter{
	private SendMsgQueue mQueueManager ; //发送队列管理器
	private String m2JID; //接收方id

	private Msg mChatMsg; //msg数据实体
	private Context mContext;
	private Uri mUri; //信息对应Uri
	private boolean mFlag = false; //标识程序正确执行的标识
	private ContentElement.Hook mHook ;
	/**
	 * Progress last written to the database. It starts at 0 and is used to throttle updates.
	 */
	private int mRecordPorcess;//上一次更新数据库的进度
	
	public ClientListenter(Context context,int id,Msg chatMsg,Uri _uri, SendMsgQueue queueManager,ContentElement.Hook hook) {
		
		// On a zero id, null URI or null context, every field stays unset and mFlag stays false.
		if(0==id||null==_uri||null==context)
		{
			return ;
		}
		this.mQueueManager=queueManager;
		m2JID = ConfigUtil.getXmppJid(id); //获取xmppid
		mChatMsg = chatMsg;
		mUri =_uri;
		mContext =context;
		mFlag =true;
		mHook = hook;
		mRecordPorcess=0;
		
		Log.d("ClientListenter", "toJID: "+m2JID +" dbUri:" + _uri);

	}


	
	@Override
	public void exceptionCaught(Long id, Throwable e) {
		Log.d("ClientListenter","exceptionCaught:"+e);

	
	}

	@Override
	public FileTransferLog getFileTransferLog() {
		
		return null;
	}

	@Override
	public void messageReceived(Object message) throws Exception {
	
		
		if(!(message instanceof FileTransferResponse)){
			return;
		}
			
			FileTransferResponse response=( FileTransferResponse)message;
			
			ContentValues values =new ContentValues();
			// Only the finished response that has a URL leads to sending; earlier progress
			// responses only reach the database update below.
			if(null!=response.getFileDownloadUrl()&&100==response.getProcess())
			{
				//设置发送内容
				mChatMsg.setFilePath(response.getFileDownloadUrl());
				String chatMsg=Msg.toJson(mChatMsg);
				
				Cursor cursor=mContext.getContentResolver().query(mUri, null, null, null, null);
				String packetId;
				try {
					// The "pid" column of the first row at mUri becomes the packet id of the
					// queued element.
					cursor.moveToFirst();
					packetId=cursor.getString(cursor.getColumnIndex("pid"));
				} finally {
					cursor.close();
				}
				
				Log.d("ClientListenter", "packetId: "+packetId);
				
				ContentElement content =new ContentElement(); //发送队列内容元素
				content.setHook(mHook);
				content.setToJid(m2JID);
				content.setMsgContent(chatMsg);
				content.setPacketId(packetId);
				mQueueManager.addElement(content);
			}
			//进度变化超过10或上传完成时更新数据库
			if((response.getProcess()-mRecordPorcess>10)||100==response.getProcess())
			{
				mRecordPorcess = response.getProcess();
				mChatMsg.setUploadProgress(response.getProcess());
				values.put("message",Msg.toJson(mChatMsg));
				mContext.getContentResolver().update(mUri, values, null, null);
			}
	}

}
