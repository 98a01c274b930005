/*
 * Handles a picture message. procMsg sets the msg_picture notice and starts a download of the file
 * named in the Msg body, then returns true before the download finishes. When the download
 * completes, its callback stores the row, direction 0 and status 0, and calls noticeShow.
 */
package com.valnetec.yunpian.app.message_channel.manager.recive_message;

import android.content.Context;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.entity.chat.Msg;
import com.valnetec.yunpian.app.xmpp.service.DownLoad;

import org.jivesoftware.smack.packet.Message;

/**
 * 图片下载
 */
public class XmppPictureImpl extends XmppMsgImpl{
	private void downLoadPicture(final Message message) {
		final String from = getJabberID(message.getFrom());
		final Msg msg = Msg.analyseMsgBody(message.getBody());
		// The local receive time is stored, not the delayed timestamp the other handlers use.
		final long ts = System.currentTimeMillis();
		final String packetId = message.getPacketID();
		DownLoad dl = new DownLoad(msg.getFilePath(), msg.getFileName(),
				from, message.getBody(), packetId, ts, new DownLoad.DownLoadOverProc() {
					@Override
					public void addRcvMsgDb() {
						mChatDbManager.addChatMessageToDB(0,
								from, Msg.toJson(msg), 0,
								ts, packetId);
						noticeShow(message);
					}
		});
		
		dl.startDownLoad();
	}
	
	private String getJabberID(String from) {
		System.out.println(from + "getJabberID");
		// Keeps the part before the first "/" and lowercases it, so "User@host/phone" gives
		// "user@host".
		return from.split("/")[0].toLowerCase();
	}
	
	@Override
	protected boolean procMsg(Message message) {
		Context context = YunPianApplication.getApplication().getBaseContext();
		setNotice(context.getResources().getString(R.string.msg_picture));
		downLoadPicture(message);
		return true;
	}
	
}
