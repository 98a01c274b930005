package com.valnetec.yunpian.app.xmpp.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.valnetec.yunpian.app.entity.chat.Msg;
import com.file.transfer.client.FileTransferListenter;
import com.file.transfer.client.FileTransferLog;
import com.file.transfer.client.potocol.FileTransferResponse;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

/**
 * Sends a message whose file has just finished uploading. It puts the download URL into the
 * message, sends it as a Smack chat packet with a fixed packet id over the given connection, and
 * then updates its chats row.
 */
public class ClientOfflineMsgListenter implements FileTransferListenter {
	
	private Msg mInMsg ;
	private ContentResolver mContentResolver ;
	private String mtoJID;
	private XMPPConnection mConnection ;
	private ContentValues mMarkSent;
	private int m_id;
	private String mPacketID;

	/**
	 * Upload errors are ignored, so the row is left as it was.
	 */
	@Override
	public void exceptionCaught(Long id, Throwable e) {
	
	}

	@Override
	public void messageReceived(Object message) throws Exception {
	
		if(!(message instanceof FileTransferResponse)){
			return;
		}
		else
			{
			FileTransferResponse response=( FileTransferResponse)message;
			
			
			// Progress is not checked: each response that has a URL sends a packet and updates the
			// row.
			if(response.getFileDownloadUrl()!=null)
			{
				//发送消息
				System.out.println(response.getFileDownloadUrl());
				mInMsg.setFilePath(response.getFileDownloadUrl());
				String saveMsg=Msg.toJson(mInMsg); 
				
				org.jivesoftware.smack.packet.Message newMessage = new org.jivesoftware.smack.packet.Message(
						mtoJID, Message.Type.chat);
		
				newMessage.setBody(saveMsg);
				// The packet id given to the constructor is reused, so the sent packet keeps the
				// id chosen by the caller.
				newMessage.setPacketID(mPacketID);
		
				// send file message
				Uri rowuri = Uri.parse("content://com.valnetec.yunpian.app.xmpp.db.Chatss/chats/"+m_id);
				// If sendPacket throws, the exception leaves messageReceived before the row update
				// runs.
				mConnection.sendPacket(newMessage);
				// The row with id m_id is marked with mMarkSent once the packet has gone out.
				mContentResolver.update(rowuri, mMarkSent, null, null);
			}
			
			
			}
	}

	/**
	 * Holds everything the send needs. The mark_sent values are whatever the caller chose for the
	 * sent row.
	 */
	public ClientOfflineMsgListenter(Msg inMsg, ContentResolver contentResolver,
			XMPPConnection connection , String toJID,ContentValues mark_sent,int _id,String packetID) {
		mInMsg= inMsg ;
		mContentResolver = contentResolver ;
		mConnection = connection ;
		mtoJID=toJID;
		mMarkSent =mark_sent;
		m_id=_id;
		mPacketID =  packetID;
		
	}

	@Override
	public FileTransferLog getFileTransferLog() {
		return null;
	}

}
