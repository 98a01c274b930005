package com.valnetec.yunpian.app.say_say.recent_contact.work_flow;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.User;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.ChatProvider;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.dynamic.http.json.JsonUtil;
import com.valnetec.yunpian.app.entity.chat.HelpIntroEntity;
import com.valnetec.yunpian.app.entity.chat.IntroMsg;
import com.valnetec.yunpian.app.entity.chat.Msg;
import com.valnetec.yunpian.app.say_say.details_page.chat.ChatDetailsActivity;
import com.valnetec.yunpian.app.say_say.details_page.chat.common.MsgType;
import com.valnetec.yunpian.app.say_say.recent_contact.control.DataListener;
import com.valnetec.yunpian.app.say_say.recent_contact.model.BaseModel;
import com.valnetec.yunpian.app.say_say.recent_contact.model.MsgModel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 
 * title: 聊天工作流
*/
public class ChatWorkFlow extends WorkFlow {
	// 监听聊天内容表变化
	private final Uri rosterUri = ChatProvider.CONTENT_URI;
	// 平台小助手头像标记
	public static final String PALT_INTRO_URL = "palt_intro_url";
	// 上下文
	private Context mCtx;

	// 构造函数
	public ChatWorkFlow(Context context) {
		// The provider observer is registered here, so changes are reported from construction on.
		super(context);
		this.mCtx = context;
		regProvider();
	}

	/**
	 * Title: onChange
	 */
	@Override
	public void onChange(boolean selfChange) {
		DataListener dataListener = getDataListener();
		if (dataListener != null) {
			dataListener.onChange();
		}
	}

	/**
	 * Title: regProvider
	 */
	@Override
	public boolean regProvider() {
		return regContentProvider(rosterUri);
	}

	/**
	 * Title: startWork
	 */
	public List<BaseModel> startWork() {
		// Runs on Control's worker thread.
		return getWorkData();
	}
	
	/**
	 * @Title: isJidExist
	 * @param modelVector
	 * @param userId
	 * @return boolean [返回类型]
	 * @Description: 判断jid是否存在
	 */
	private boolean isJidExist(List<BaseModel> modelVector, String userId) {
		boolean isExsit = false;
		if (modelVector != null) {
			Iterator<BaseModel> iter = modelVector.iterator();
			while (iter.hasNext()) {
				BaseModel model = iter.next();
				// Any model in the list with a null user id would throw here.
				if (model.getUserId().equals(userId)) {
					isExsit = true;
					break;
				}
			}
		}
		return isExsit;
	}
	
	/**
	 * @Title: getWorkData
	 * @return List<BaseModel> [返回类型]
	 * @Description: 获取数据
	 */
	public synchronized List<BaseModel> getWorkData() {
		List<BaseModel> modelVector = new ArrayList<BaseModel>();
		User user = YunPianApplication.getApplication().getUser_2();
		StringBuilder strBuilder = new StringBuilder();
		// Grouping by other_jid gives one row per peer. In SQLite a bare column next to max()
		// takes its value from the row holding that maximum, so message is the latest one.
		strBuilder.append("select other_jid, message, max(date) as date from chats where valid = ? and myself_jid = ? group by other_jid;");
		String[] selectionArgs = new String[2];
		selectionArgs[0] = "1";
		selectionArgs[1] = "" + user.getUserId();
		ContentProviderClient contentProvider = getContentResolver().acquireContentProviderClient(
				"com.valnetec.yunpian.app.xmpp.db.Chatss");
		// getLocalContentProvider returns an object only when the provider runs in this process;
		// the cast relies on it being ChatProvider.
		ChatProvider chatProvider = (ChatProvider) contentProvider.getLocalContentProvider();
		SQLiteDatabase dbHandle = chatProvider.getDbHandle();
		Cursor cursor = dbHandle.rawQuery(strBuilder.toString(), selectionArgs);
		// This resets to before the first row, so moveToNext starts at row 0.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			String jid = cursor.getString(cursor.getColumnIndex("other_jid"));
			String msg = cursor.getString(cursor.getColumnIndex("message"));
			long time = cursor.getLong(cursor.getColumnIndex("date"));
			// group by already yields unique jids; this check keeps duplicates out regardless.
			boolean isExsit = isJidExist(modelVector, jid);
			if (!isExsit) {
				MsgModel msgModel = new MsgModel();
				msgModel.setUserId(jid);
				msgModel.setTime(time);
				Msg msgBody = Msg.analyseMsgBody(msg);
				String info;
				// Types 512 and 513 carry a nested body that IntroMsg parses for display text.
				if (MsgType.CHAT_MSG_TYPE_SEND_INTRODUCE == msgBody.getType() || MsgType.CHAT_MSG_TYPE_RSP_INTRODUCE == msgBody.getType()) {
					IntroMsg introMsg = IntroMsg.analyseMsgBody(msgBody.getMsg());
					info = introMsg.getIntroContent();
					msgModel.setInfo(info);
				} else if (MsgType.CHAT_MSG_TYPE_TEXT == msgBody.getType()) {
					info = msgBody.getMsg();
					msgModel.setInfo(info);
				} else if (MsgType.CHAT_MSG_TYPE_VOICE == msgBody.getType()) {
					String mutiTime = msgBody.getTime();
					String voiceStr = mCtx.getResources().getString(R.string.msg_voice);
					// For example, a time of "5" gives 5'' followed by the msg_voice text.
					info = mutiTime + "'' " + voiceStr;
					msgModel.setInfo(info);
				} else if (MsgType.CHAT_MSG_TYPE_PICTURE == msgBody.getType()) {
					msgModel.setInfo(mCtx.getResources().getString(R.string.msg_picture));
				}else if(MsgType.CHAT_MSG_TYPE_HELP_INTRODUCE == msgBody.getType()){
					info = mCtx.getResources().getString(R.string.msg_help_intro);
					msgModel.setInfo(info);
				}else if(MsgType.CHAT_MSG_TYPE_RESP_HELP_INTRODUCE == msgBody.getType()){
					try {
						HelpIntroEntity helpintroEntity = JsonUtil.fromJson(msgBody.getMsg(), HelpIntroEntity.class);
						String agree = mCtx.getResources().getString(R.string.msg_resp_help_intro);
						// Only states 1 and 2 set info; any other state, or a parse failure,
						// leaves info unset.
						if(helpintroEntity.introState == 1){
							info = MessageFormat.format(agree, "同意");
							msgModel.setInfo(info);
						}else if(helpintroEntity.introState == 2){
							info = MessageFormat.format(agree, "拒绝");
							msgModel.setInfo(info);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					// 此处是否可能是异常消息(客户端之间不能连续发两条消息), 历史消息可能存在, 暂时做异常消息处理
					info = mCtx.getResources().getString(R.string.msg_abnormal_tip);
					msgModel.setInfo(info);
				}
				
				// Jid "0" is the platform helper: fixed title and the PALT_INTRO_URL icon marker.
				if (jid.equals("0")) {
					msgModel.setTitle(mCtx.getString(R.string.saysay_paltform_man));
					msgModel.setIconUrl(PALT_INTRO_URL);
				} else {
					Card card = Card.getOneCardByOwnerId(jid);
					if (card != null) {
						msgModel.setTitle(card.getName());
						String imgUrl = card.getHeadImgUrl();
						msgModel.setIconUrl(imgUrl);
					} else {
						// Peers without a local Card are dropped from the list; the unread count
						// is not queried for them.
						continue;
					}
				}
				msgModel.setClickListener(new BaseModel.ClickListener() {
					@Override
					public void onClick(String toJid) {
						Intent chatIntent = new Intent(mCtx, ChatDetailsActivity.class);
						Bundle bundle = new Bundle();
						// Integer.valueOf throws NumberFormatException on a non-numeric jid.
						bundle.putInt("peer_user_id", Integer.valueOf(toJid));
						chatIntent.putExtras(bundle);
						mCtx.startActivity(chatIntent);
					}

					@Override
					public void onLongClick(String toJid) {
					}
				});
				// 获取新消息数量
				int newMsgCnt = queryNewMsgNumber(jid);
				msgModel.setNewMsgCnt(newMsgCnt);
				modelVector.add(msgModel);
			}
		}
		// The provider client is released and the cursor closed only after the loop ends.
		contentProvider.release();
		cursor.close();
		return modelVector;
	}

	/**
	 * @Title: queryNewMsgNumber
	 * @param userId
	 * @return int [返回类型]
	 * @Description: 获取新消息数量
	 */
	private int queryNewMsgNumber(String userId) {
		int count = 0;
		User user = YunPianApplication.getApplication().getUser_2();
		int myUserId = user.getUserId();
		String[] args = {userId, "" + myUserId};
		// Counts incoming, valid, unread messages from this peer to the current user.
		final String NEW_INCOME_MSG = "other_jid = ? AND myself_jid = ? AND from_me = 0 AND valid = 1 AND read = 0";
		Cursor cursor = getContentResolver().query(ChatProvider.CONTENT_URI, null, NEW_INCOME_MSG, args, null);
		// A null cursor counts as 0.
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}
}
