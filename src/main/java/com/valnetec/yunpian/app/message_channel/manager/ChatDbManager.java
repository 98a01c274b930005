/*
 * Reads and writes chat rows through the chat ContentProvider, scoped to the current user's id as
 * myself_jid. Rows are never deleted: cleanThread sets valid to 0, and isMsgExist counts only
 * valid rows. addChatMessageToDB relies on isMsgExist to skip a packet id already stored. Delivery
 * state lives in the read column, where this class writes 1 (sent) and 2 (acked). The state is
 * changed by packet id only.
 */
package com.valnetec.yunpian.app.message_channel.manager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.valnetec.yunpian.app.User;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.ChatProvider;
import com.valnetec.yunpian.app.util.ConfigUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 聊天消息的本地数据库操作
 */
public class ChatDbManager {
	private String TAG = ChatDbManager.class.getName();
	
	private Context mCtx;
	private ContentResolver mContentResolver;
	//查询本人的同一条有效消息
	private static final String SAME_MSG_QUERY_SELECTION =
		"pid = ? AND myself_jid = ? AND valid = 1";

	/**
	 * The selected columns are never read; isMsgExist only counts the rows that match.
	 */
	private static final String[] MSG_QUERY_PROJECTION = new String[] {
			"from_me", "other_jid",
			"message", "read"};
	
	
	/**
	 * The resolver comes from the application's base context, so each instance works the same
	 * wherever it is created.
	 */
	public ChatDbManager() {
		mCtx = YunPianApplication.getApplication().getBaseContext();
		mContentResolver = mCtx.getContentResolver();
	}
	
	
	/**
	 * Matches on packet id, the current user's id and valid = 1. A null cursor counts as absent. A
	 * packet id whose rows were invalidated by cleanThread also counts as absent, so it can be
	 * inserted again.
	 */
	public boolean isMsgExist(String packetID) {
		User myself = YunPianApplication.getApplication().getUser_2();
		
	    String[] mSelectionArgs = {packetID, ""+myself.getUserId()};
		
		Cursor mCursor = mContentResolver.query(
				ChatProvider.CONTENT_URI,
				MSG_QUERY_PROJECTION,
				SAME_MSG_QUERY_SELECTION,
				mSelectionArgs,
				null);
				
		boolean bret = false;
		if (mCursor == null) {
			bret = false;
		} else if(mCursor.getCount() == 0) {
			mCursor.close();
			bret = false;
		} else {
			mCursor.close();
			bret = true;
		}

		return bret;
	}
	
	/**
	 * Writes status 2 into the read column of the outgoing rows (from_me = 1) with this packet id.
	 */
	public void setMsgAcked(String packetID) {
		int new_status = 2;
		changeMessageDeliveryStatus(packetID, new_status);
	}
	
	/**
	 * Writes status 1 into the same column, with the same filter as setMsgAcked.
	 */
	public void setMsgReadOrSend(String packetID) {
		int new_status = 1;
		changeMessageDeliveryStatus(packetID, new_status);
	}

	private void changeMessageDeliveryStatus(String packetID, int new_status) {
		// This update goes through a URI parsed here, not ChatProvider.CONTENT_URI. Its filter has
		// no myself_jid term, so it matches rows with this packet id for any user.
		Uri rowuri = Uri.parse("content://com.valnetec.yunpian.app.xmpp.db.Chatss/chats");
		ContentValues cv = new ContentValues();
		cv.put("read", new_status);

		mContentResolver.update(rowuri, cv, "pid = ? AND from_me = 1",
				new String[] { packetID });
	}
	
	/**
	 * Inserts one valid row unless isMsgExist finds the packet id. other_jid is reduced through
	 * ConfigUtil.getUserId, and myself_jid is the current user's id.
	 */
	public void addChatMessageToDB(int direction, String other_jid, String message,
			int delivery_status, long ts, String packetID) {
		
		if (isMsgExist(packetID)) {
			Log.d(TAG, "addChatMessageToDB: isMsgExist true");
			return;
		}
		
		Log.d(TAG, "addChatMessageToDB: OK");
		
		ContentValues values = new ContentValues();
		String messages = null;
		try {
			// Re-decodes the default-charset bytes as UTF-8; if the encoding is rejected, messages
			// stays null and the row stores a null message.
			messages = new String(message.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, "addChatMessageToDB:Auto-generated catch block");
			e.printStackTrace();
		}
		
		User myself = YunPianApplication.getApplication().getUser_2();
		String m_other_jid = ConfigUtil.getUserId(other_jid);

		values.put("from_me", direction);
		values.put("other_jid", m_other_jid);
		values.put("myself_jid", myself.getUserId()+"");
		values.put("message", messages);
		values.put("read", delivery_status);
		values.put("date", ts);
		values.put("pid", packetID);
		values.put("valid", 1);

		mContentResolver.insert(ChatProvider.CONTENT_URI, values);
	}
	
	/**
	 * A null or empty list returns at once. Otherwise the update runs on a new thread, so the
	 * caller never waits. Any exception there is only logged.
	 */
	public void cleanThread(final ArrayList<Integer> userIds) {
		if (userIds == null || userIds.size() == 0)
			return;
		
		// Read on the caller's thread before the worker starts, so the user in effect at the call
		// is the one cleaned.
		final int myUserId = YunPianApplication.getApplication().getUser_2().getUserId();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ContentValues values = new ContentValues();
					values.put("valid", 0);
					//mark the chats with the given people as invalid:
					StringBuffer where = new StringBuffer();
					where.append("myself_jid = " + myUserId);
					where.append(" AND valid = 1");
					where.append(" AND other_jid IN (");
					
					String[] selectionArgs = new String[userIds.size()];
					int i = 0;
					
					// One placeholder per id. For ids [5, 9] and user 3, the trailing comma is
					// removed, giving "myself_jid = 3 AND valid = 1 AND other_jid IN ( ? , ? ) "
					// with args "5", "9".
					for (i = 0; i < userIds.size(); i++) {
						where.append(" ? ,");
						selectionArgs[i] = ""+userIds.get(i);
					}
					where = i>0 ? where.deleteCharAt(where.lastIndexOf(",")) : where;
					where.append(" ) ");
					
					mContentResolver.update(ChatProvider.CONTENT_URI, values, 
							where.toString(), selectionArgs);
				} catch (Exception e) {
					Log.d(TAG, "cleanThread e:" + e.getMessage());
				}
			}
		}).start();
	}
	
}
