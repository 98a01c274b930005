/*
 * Builds chat messages for one peer (mToUserId) and serializes each one to JSON with Msg.toJson.
 * It writes each message as a row through the ChatProvider content provider, and hands most
 * messages to the shared SendMsgQueue for XMPP delivery; a few are only saved. Every message gets
 * a fresh UUID packet ID, which is both the queued element's packet ID and the row's "pid" column,
 * so the stored row and the outgoing packet can be matched. Text and intro messages run on the
 * caller's thread, while voice and picture messages are built on a new thread. Picture rows reach
 * delivery only through the ClientListenter passed to a FileTransferManager.
 */
package com.valnetec.yunpian.app.xmpp.chat_message;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.User;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.cardexchange.IntroElement;
import com.valnetec.yunpian.app.contentprovider.ChatProvider;
import com.valnetec.yunpian.app.dynamic.http.json.JsonUtil;
import com.valnetec.yunpian.app.entity.chat.HelpIntroEntity;
import com.valnetec.yunpian.app.entity.chat.Msg;
import com.valnetec.yunpian.app.util.UuidGenerator;
import com.valnetec.yunpian.app.say_say.details_page.chat.chat_queue.ContentElement;
import com.valnetec.yunpian.app.say_say.details_page.chat.chat_queue.SendMsgQueue;
import com.valnetec.yunpian.app.say_say.details_page.chat.common.MsgAttribute;
import com.valnetec.yunpian.app.util.ConfigUtil;
import com.valnetec.yunpian.app.xmpp.service.ClientListenter;
import com.valnetec.yunpian.app.xmpp.smack.XmppConnection;
import com.valnetec.yunpian.app.xmpp.util.L;
import com.valnetec.yunpian.app.xmpp.util.TimeUtil;
import com.file.transfer.client.FileTransferManager;
import com.file.transfer.client.potocol.FileTransferRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.jivesoftware.smack.packet.Message;

public class ChatMsg {
	/**
	 * User ID 0 stands for the platform: its JID is the target of platform intros, and "0" is the
	 * peer field of those messages.
	 */
	public  final static int PLAT_USER_ID = 0;
	private String TAG = ChatMsg.class.getName();
	private ContentResolver mContentResolver;
	private SendMsgQueue mQueueManager;
	private Context mContext;
	private int mToUserId;

	/**
	 * Only the row count of this query is used, so these columns are never read.
	 */
	private static final String[] MSG_QUERY_PROJECTION = new String[] {
		"from_me", "other_jid", "message",
		"read"  };
	
	/**
	 * A row counts as a duplicate when its pid and myself_jid match and it is still marked valid.
	 */
	private String SAME_MSG_QUERY_SELECTION = "pid = ? AND "
			+ "myself_jid = ? AND valid = 1";
	
	/**
	 * Every message built by this instance goes to to_user_id. The queue is a process-wide
	 * singleton, so elements from all instances share it.
	 */
	public ChatMsg(Context context, int to_user_id){
		mContext = context;
		mToUserId = to_user_id;
		mContentResolver = mContext.getContentResolver();
		mQueueManager = SendMsgQueue.getInstance();
	}

	/***
	 * 发送平台介绍人给发送方
	 * 
	 * @param intro
	 * @return
	 */
	public boolean sendPlatIntro(IntroElement intro) {
		// The packet goes to the platform's JID and carries peer "0", but the local row is stored
		// under mToUserId with direction 1 (sent by me).
		String toJID = ConfigUtil.getXmppJid(PLAT_USER_ID);
		Msg chatMsg = new Msg(
				PLAT_USER_ID + "", // 此消息是接收人与平台的消息
				intro, 
				TimeUtil.getTime(new Date().getTime()), 
				MsgAttribute.CHAT_MSG_DIRECTION_IN, 
				MsgAttribute.CHAT_MSG_COMMEN, 
				512);
		chatMsg.setReceive(MsgAttribute.CHAT_MSG_STATE_WAIT);
		chatMsg.setAttribute(MsgAttribute.CHAT_MSG_COMMEN);
		String packetID = UuidGenerator.getUUID();
		
		//组合element
		ContentElement element = new ContentElement();
		// A null hook means the queue reports no callback for this element.
		element.setHook(null);
		element.setToJid(toJID);
		element.setMsgContent(Msg.toJson(chatMsg));
		element.setPacketId(packetID);
		
		// The element is queued before it is saved; a later duplicate-pid save would be skipped
		// without affecting the queued packet.
		mQueueManager.addElement(element);
		
		//数据库保存
		saveChatMsgToDB(1, 
				mToUserId, 
				Msg.toJson(chatMsg),
				packetID);
		return true;
	}
	
	/***
	 * 平台通知接收人的员工介绍人信息
	 * @param intro
	 * @return
	 */
	public boolean rcvPaltIntro(IntroElement intro) {
		String toJID = ConfigUtil.getXmppJid(PLAT_USER_ID);
		Msg chatMsg = new Msg(
				PLAT_USER_ID + "", // 此消息是接收人与平台的消息
				intro, 
				TimeUtil.getTime(new Date().getTime()), 
				MsgAttribute.CHAT_MSG_DIRECTION_IN, 
				MsgAttribute.CHAT_MSG_COMMEN, 
				512);
		chatMsg.setReceive(MsgAttribute.CHAT_MSG_STATE_WAIT);
		chatMsg.setAttribute(MsgAttribute.CHAT_MSG_COMMEN);
		String packetID = UuidGenerator.getUUID();
		
		ContentElement element = new ContentElement();
		element.setHook(null);
		element.setToJid(toJID);
		element.setMsgContent(Msg.toJson(chatMsg));
		element.setPacketId(packetID);
		
		// Direction 0 stores this as an incoming row in the conversation with mToUserId. The
		// element built above is not queued here.
		saveChatMsgToDB(0, // 此消息是接收人与平台的消息
				mToUserId, 
				Msg.toJson(chatMsg),
				packetID);
		return true;
	}
	
	/***
	 * 接收人的员工或介绍人回复交换名片消息
	 * @param intro
	 * @return
	 */
	public boolean rcvPaltIntroResp(IntroElement intro) {
		// Intro replies use type 513 where intros use 512; this one is stored as incoming
		// (direction 0) and only saved.
		Msg chatMsg = new Msg(
				PLAT_USER_ID + "",
				intro, 
				TimeUtil.getTime(new Date().getTime()), 
				MsgAttribute.CHAT_MSG_DIRECTION_IN, 
				MsgAttribute.CHAT_MSG_COMMEN, 
				513);
		chatMsg.setReceive(MsgAttribute.CHAT_MSG_STATE_WAIT);
		chatMsg.setAttribute(MsgAttribute.CHAT_MSG_COMMEN);
		String packetID = UuidGenerator.getUUID();
		
		saveChatMsgToDB(0,
				mToUserId, 
				Msg.toJson(chatMsg),
				packetID);
		return true;
	}
	
	/***
	 * 发送方向接收人发送员工或介绍人信息
	 * 
	 * @param intro
	 * @param hook
	 * @return
	 */
	public boolean sendIntroduce(IntroElement intro, ContentElement.Hook hook) {
		// Same as sendPlatIntro, except that it targets the peer's JID and carries the caller's
		// hook so the queue can report back.
		String toJID = ConfigUtil.getXmppJid(mToUserId);
		Msg chatMsg = new Msg(
				mToUserId + "",
				intro, 
				TimeUtil.getTime(new Date().getTime()), 
				MsgAttribute.CHAT_MSG_DIRECTION_IN, 
				MsgAttribute.CHAT_MSG_COMMEN, 
				512);
		chatMsg.setReceive(MsgAttribute.CHAT_MSG_STATE_WAIT);
		chatMsg.setAttribute(MsgAttribute.CHAT_MSG_COMMEN);
		String packetID = UuidGenerator.getUUID();
		
		//组合element
		ContentElement element = new ContentElement();
		element.setHook(hook);
		element.setToJid(toJID);
		element.setMsgContent(Msg.toJson(chatMsg));
		element.setPacketId(packetID);
		
		mQueueManager.addElement(element);
		
		//数据库保存
		saveChatMsgToDB(1, 
				mToUserId, 
				Msg.toJson(chatMsg),
				packetID);	
		return true;
	}
	
	/***
	 * 接收方向发送方回复通知消息
	 * 
	 * @param intro
	 * @param hook
	 * @return
	 */
	public boolean sendIntroResp(IntroElement intro, ContentElement.Hook hook) {
		Msg chatMsg = new Msg(
				mToUserId + "",
				intro, 
				TimeUtil.getTime(new Date().getTime()), 
				MsgAttribute.CHAT_MSG_DIRECTION_IN, 
				MsgAttribute.CHAT_MSG_COMMEN, 
				513);
		chatMsg.setReceive(MsgAttribute.CHAT_MSG_STATE_WAIT);
		chatMsg.setAttribute(MsgAttribute.CHAT_MSG_COMMEN);
		String packetID = UuidGenerator.getUUID();
		
		ContentElement element = new ContentElement();
		element.setHook(hook);
		element.setToJid(ConfigUtil.getXmppJid(mToUserId));
		element.setMsgContent(Msg.toJson(chatMsg));
		element.setPacketId(packetID);
		
		//如果接收方无介绍人或员工，则不发通知消息
		if (intro.getAgencyUserId() != 0) {
			mQueueManager.addElement(element);
		}
		
		//数据库保存
		saveChatMsgToDB(1, 
				mToUserId, 
				Msg.toJson(chatMsg),
				packetID);
		return true;
	}
	
	/***
	 * 发送方发向接收方求助消息
	 * 
	 * @param helpIntro
	 * @return
	 */
	public boolean sendHelpIntroMsg(HelpIntroEntity helpIntro) {
		// If JsonUtil.toJson throws, nothing is saved or queued and the method returns false. An
		// exception raised after addElement also returns false, even though the element is already
		// queued.
		try{
			String msg = JsonUtil.toJson(helpIntro);
			Msg chatMsg = new Msg(
					mToUserId + "",
					msg, 
					TimeUtil.getTime(new Date().getTime()), 
					MsgAttribute.CHAT_MSG_DIRECTION_IN, 
					MsgAttribute.CHAT_MSG_COMMEN, 
					514);
			chatMsg.setReceive(MsgAttribute.CHAT_MSG_STATE_WAIT);
			chatMsg.setAttribute(MsgAttribute.CHAT_MSG_COMMEN);
			String packetID = UuidGenerator.getUUID();
			
			ContentElement element = new ContentElement();
			element.setToJid(ConfigUtil.getXmppJid(mToUserId));
			element.setMsgContent(Msg.toJson(chatMsg));
			element.setPacketId(packetID);
			
			mQueueManager.addElement(element);
			
			//数据库保存
			saveChatMsgToDB(1, 
					mToUserId, 
					Msg.toJson(chatMsg),
					packetID);	
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	/***
	 * 接收方发向发送方求助回复消息
	 * 
	 * @param helpIntro
	 * @return
	 */
	public boolean sendHelpIntroRespMsg(HelpIntroEntity helpIntro) {
		try{
			String msg = JsonUtil.toJson(helpIntro);
			Msg chatMsg = new Msg(
					mToUserId + "",
					msg, 
					TimeUtil.getTime(new Date().getTime()), 
					MsgAttribute.CHAT_MSG_DIRECTION_IN, 
					MsgAttribute.CHAT_MSG_COMMEN, 
					515);
			chatMsg.setReceive(MsgAttribute.CHAT_MSG_STATE_WAIT);
			chatMsg.setAttribute(MsgAttribute.CHAT_MSG_COMMEN);
			String packetID = UuidGenerator.getUUID();
			
			ContentElement element = new ContentElement();
			element.setToJid(ConfigUtil.getXmppJid(mToUserId));
			element.setMsgContent(Msg.toJson(chatMsg));
			element.setPacketId(packetID);
			
			mQueueManager.addElement(element);
			
			//数据库保存
			saveChatMsgToDB(1, 
					mToUserId, 
					Msg.toJson(chatMsg),
					packetID);	
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 发送普通文字 intoMsg
	 * @param message
	 * @param hook
	 */
	public boolean send(String message, ContentElement.Hook hook) {
		Msg chatMsg = new Msg(
				mToUserId + "",
				message, 
				TimeUtil.getTime(new Date().getTime()), 
				MsgAttribute.CHAT_MSG_DIRECTION_IN, 
				MsgAttribute.CHAT_MSG_COMMEN);
		chatMsg.setReceive(MsgAttribute.CHAT_MSG_STATE_WAIT);
		chatMsg.setAttribute(MsgAttribute.CHAT_MSG_COMMEN);
		String packetID = UuidGenerator.getUUID();
		
		// The JSON is serialized once and reused, so the saved row and the queued packet carry
		// identical content; this method saves before it queues.
		String msgContent = Msg.toJson(chatMsg);
		saveChatMsgToDB(1, 
				mToUserId, 
				msgContent, 
				packetID);
		
		ContentElement element = new ContentElement();
		element.setHook(hook);
		element.setToJid(ConfigUtil.getXmppJid(mToUserId));
		element.setMsgContent(msgContent);
		element.setPacketId(packetID);
		mQueueManager.addElement(element);
	
		return true;
	}
	
	/**
	 * Every row written this way starts with "read" 0 and is timestamped with the current
	 * wall-clock time.
	 */
	private void saveChatMsgToDB(int direction, 
			int toUserId, 
			String message, 
			String packetID) {
		
		int delivery_status = 0;
		addChatMessageToDB(direction, 
				toUserId, 
				message, 
				delivery_status, 
				System.currentTimeMillis(), 
				packetID);
	}
	
	/**
	 * A null cursor is treated as no match. The cursor is closed on both non-null paths.
	 */
	private boolean isMsgExist(String packetID) {
		User me = YunPianApplication.getApplication().getUser_2();
		String myJid = ConfigUtil.getXmppUserId("" + me.getUserId());
		String[] mSelectionArgs = new String[] { packetID, myJid };
		Cursor mCursor = mContentResolver.query(ChatProvider.CONTENT_URI,
				MSG_QUERY_PROJECTION, SAME_MSG_QUERY_SELECTION, mSelectionArgs, null);
		if (null == mCursor) {
			return false;
		} else {
			if (mCursor.getCount() == 0) {
				mCursor.close();
				return false;
			} else {
				mCursor.close();
				return true;
			}
		}
	}
	private void addChatMessageToDB(int direction, int other_jid, String message,
			int delivery_status, long ts, String packetID) {
		
		// Saving the same packetID twice writes only the first row, so callers may retry without
		// creating duplicates.
		if (isMsgExist(packetID)) {
			return ;
		}
		
		ContentValues values = new ContentValues();
		
		String messages = null;
		try {
			// getBytes() uses the platform default charset, which is UTF-8 on Android, so decoding
			// as UTF-8 returns the same text. If the decode throws, messages stays null and a null
			// message is stored.
			messages = new String(message.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		User me = YunPianApplication.getApplication().getUser_2();
		values.put("from_me", direction);
		values.put("other_jid", other_jid + "");
		values.put("myself_jid", me.getUserId()+ "");
		values.put("message", messages);
		values.put("read", delivery_status);
		values.put("date", ts);
		values.put("pid", packetID);
		values.put("valid", 1);
		mContentResolver.insert(ChatProvider.CONTENT_URI, values);
	}
	
	/**
	 * Returns true at once; the message is built, saved and queued on a new thread, so the result
	 * says nothing about delivery. The queued packet carries MsgCode's encoding of the file, while
	 * the saved row shows only the padded duration text.
	 */
	public boolean sendVoice(String voicePath, final int rcdTime, ContentElement.Hook hook) {	
		final String path = voicePath;
		final ContentElement.Hook mHook = hook;
		
		Thread voiceThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The file name is the last path segment, for example "/a/b/v.amr" gives "v.amr".
				// A path of "/" splits into an empty array, so nameString stays null.
				String[] paths = path.split("/");
				String nameString = null;
				if(paths.length > 0){
					nameString = paths[paths.length-1];
				}
				
				String code = new MsgCode().encode(path);
				Msg sendmsg = new Msg(
						mToUserId + "", 
						code,
						TimeUtil.getTime(new Date().getTime()), 
						MsgAttribute.CHAT_MSG_DIRECTION_IN, 
						501,
						MsgAttribute.CHAT_MSG_STATE_WAIT,
						"" + rcdTime,
						nameString,
						path,
						MsgAttribute.CHAT_MSG_COMMEN);
				final String packetID = UuidGenerator.getUUID();
				/*发送消息*/
				final ContentElement element = new ContentElement();
				element.setHook(mHook);
				element.setToJid(ConfigUtil.getXmppJid(mToUserId));
				// Serializing the element here, before setMsg below, keeps the encoded audio in
				// the outgoing packet even though the local row gets different text.
				element.setMsgContent(Msg.toJson(sendmsg));
				element.setPacketId(packetID);
			
				//本地显示为按时长补空格的    xxx"
				String time = "      ";
				int count = rcdTime;
				count = count > 51 ? 51 : count;
				for (int i=0; i<count; i++) {
					time += "  ";
				}
				time += rcdTime + "\"";
				sendmsg.setMsg(time);
				String msgContent = Msg.toJson(sendmsg);
				saveChatMsgToDB(1, 
						mToUserId, 
						msgContent,
						packetID);
				/*加入发送队列*/
				mQueueManager.addElement(element);
			}
		});
		voiceThread.start();
		return true;
	}
	
	/**
	 * Returns true right away. The row is saved and the transfer started on a new thread, and
	 * transfer failures are only logged.
	 */
	public boolean sendPicture(String path) {
		final String filePath = path;
		
		Thread pictureThread = new Thread(new Runnable() {
			@Override
			public void run() {
			String[] paths = filePath.split("/");
			String nameString = null;
			if(paths.length > 0){
				nameString = paths[paths.length-1];
			}
			/*发送msg*/
			Msg sendmsg = new Msg(
					mToUserId + "", 
					mContext.getResources().getString(R.string.msg_picture),
					TimeUtil.getTime(new Date().getTime()), 
					MsgAttribute.CHAT_MSG_DIRECTION_IN, 
					502,
					MsgAttribute.CHAT_MSG_STATE_WAIT,
					filePath,
					nameString,
					nameString,
					MsgAttribute.CHAT_MSG_COMMEN);
			final String packetID = UuidGenerator.getUUID();
			Log.d(TAG, Msg.toJson(sendmsg));
			// saveAsOfflineMessage is used because it returns the inserted row's URI, which the
			// listener needs; unlike saveChatMsgToDB, it does no duplicate check.
			Uri uri = saveAsOfflineMessage(mContentResolver,
					mToUserId,
					Msg.toJson(sendmsg),
					packetID);
			/*发送文件信息*/
			FileTransferManager fm = new FileTransferManager(
					XmppConnection.SERVER_HOST, 
					XmppConnection.SERVER_PORT,
					new ClientListenter(
							mContext, 
							mToUserId, 
							sendmsg,
							uri,
							mQueueManager,
							null));
			
			try {
				fm.startTransfer(new FileTransferRequest(
						new File(filePath), 
						Long.valueOf(System.currentTimeMillis())));
			} catch (Exception e) {
				Log.e(TAG, "sendFileto: startTransfer fail");
				e.printStackTrace();
			}
		}});
		pictureThread.start();
		return true;
	}
	
	/**
	 * 将需要发送的消息进行本地缓存
	 * @param cr
	 * @param toId
	 * @param msg
	 * @param packetID
	 */
	private Uri saveAsOfflineMessage(ContentResolver cr, int toId, String msg,
			String packetID) {
		User me = YunPianApplication.getApplication().getUser_2();
		ContentValues cv = new ContentValues();
		cv.put("from_me", 1);
		cv.put("other_jid", toId);
		cv.put("myself_jid", me.getUserId() + "");
		cv.put("message", msg);
		cv.put("read", 0);
		cv.put("date", System.currentTimeMillis());
		cv.put("pid", packetID);
		cv.put("valid", 1);	
		Uri uri = cr.insert(ChatProvider.CONTENT_URI, cv);
		Log.d("uri", uri + "");
		return uri;
	}
	
	
	/**
	 * Rewrites the existing row for _id with the message reset to the waiting state, then queues
	 * the same JSON again under the original packetID. The row and the packet stay matched by pid.
	 */
	public void sendFailMsg(int _id, String toJID, Msg chatMsg, String packetID) {
		Uri rowuri = Uri.parse("content://com.valnetec.yunpian.app.xmpp.db.Chatss"
				+ "/chats/" + _id);
		L.d("sendFailMsg: " + rowuri, "toJID:" + toJID);
		chatMsg.setReceive(MsgAttribute.CHAT_MSG_STATE_WAIT);
		String msg = Msg.toJson(chatMsg);
		ContentValues cv = new ContentValues();
		cv.put("message", msg);

		mContext.getContentResolver().update(rowuri, cv, null, null);
		final Message newMessage = new Message(toJID, Message.Type.chat);
		newMessage.setBody(Msg.toJson(chatMsg));
		newMessage.setPacketID(packetID);
		ContentElement element = new ContentElement();
		element.setToJid(toJID);
		element.setMsgContent(msg);
		element.setPacketId(packetID);
		mQueueManager.addElement(element);
	}
	
	public void cancel() {
	}
}
