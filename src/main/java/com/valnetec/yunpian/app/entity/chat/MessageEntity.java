/*
 * Represents one stored chat message whose payload type T is chosen by the caller. The Cursor
 * constructor reads a row's columns by name, then parses the message column twice: first into the
 * Message wrapper, then the wrapper's msg text into an instance of clazz stored in obj. The
 * remaining members are plain getters and setters.
 */
package com.valnetec.yunpian.app.entity.chat;

import android.database.Cursor;

import com.valnetec.yunpian.app.dynamic.http.json.JsonColunm;
import com.valnetec.yunpian.app.dynamic.http.json.JsonUtil;

import java.util.Date;

/**
 * 任何一条消息的消息实体.
 */
public class MessageEntity<T> {
	
	private int _Id;
	private String packetId;
	private Date date;
	private int direction;
	private int myselfJid;
	private int otherJid;
	
	private Message<T> message;
	
	private int valid;
	private int deliveryStatus;
	
	public MessageEntity() {
	}
	
	public MessageEntity(Cursor cursor, Class<T> clazz) {
		_Id = cursor.getInt(cursor.getColumnIndex("_id"));
		packetId = cursor.getString(cursor.getColumnIndex("pid"));
		
		// Date(long) reads the column as milliseconds since the epoch.
		long time = cursor.getLong(cursor.getColumnIndex("date"));
		date = new Date(time);

		// Direction comes from the from_me column, and deliveryStatus below comes from the read
		// column.
		direction = cursor.getInt(cursor.getColumnIndex("from_me"));
		myselfJid = cursor.getInt(cursor.getColumnIndex("myself_jid"));
		otherJid = cursor.getInt(cursor.getColumnIndex("other_jid"));
		
		String message = cursor.getString(cursor.getColumnIndex("message"));
		// If either parse throws, the exception is printed and construction continues, so valid
		// and deliveryStatus are still read. A throw in the first step leaves message null; a
		// throw in the second leaves message set and obj unset.
		try {
			// Message.class is raw, so this cast is unchecked; the real type of obj is decided by
			// clazz in the next step.
			this.message = (Message<T>) JsonUtil.fromJson(message, Message.class);
			// 消息正文再解析成具体的对象
			this.message.obj = JsonUtil.fromJson(this.message.msg, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		valid = cursor.getInt(cursor.getColumnIndex("valid"));
		deliveryStatus = cursor.getInt(cursor.getColumnIndex("read"));
	}

	public int get_Id() {
		return _Id;
	}

	public void set_Id(int _Id) {
		this._Id = _Id;
	}

	public String getPacketId() {
		return packetId;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getMyselfJid() {
		return myselfJid;
	}

	public void setMyselfJid(int myselfJid) {
		this.myselfJid = myselfJid;
	}

	public int getOtherJid() {
		return otherJid;
	}

	public void setOtherJid(int otherJid) {
		this.otherJid = otherJid;
	}

	public int getValid() {
		return valid;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}

	public int getDeliveryStatus() {
		return deliveryStatus;
	}
	
	public void setDeliveryStatus(int deliveryStatus) {
		this.deliveryStatus = deliveryStatus;
	}

	public Message<T> getMessage() {
		return message;
	}

	public void setMessage(Message<T> message) {
		this.message = message;
	}


	
	/**
	 * Wrapper parsed from the stored message text; each JsonColunm field is bound to the JSON key
	 * named by the matching constant. type starts at 500 before any parsing, and only userId, msg
	 * and obj are public.
	 */
	public static class Message<T> {
		public static final String MSG_TYPE = "type"; // 消息类型
		public static final String MSG_CONTENT = "msg"; // 附加信息
		public static final String TIME_REDIO = "time"; // 时长
		public static final String FIL_PAHT = "filePath"; // 文件路径
		public static final String FIL_NAME = "fileName"; // 文件名
		public static final String RECEIVE_STAUTS = "receive"; // 消息接收状态
		public static final String UPLOAD_PROGRESS = "uploadProgress"; // 上传进度
		public static final String DIRECTION = "direction"; // 消息方向
		public static final String USERID = "userid"; // 该消息由谁发出
		public static final String DATE = "date"; // 消息的时间文字
		public static final String ATTRIBUTE = "attribute"; // 属性
		
		
		@JsonColunm(name=TIME_REDIO)
		String time;
		
		@JsonColunm(name=FIL_PAHT)
		String filePath;
		
		@JsonColunm(name=FIL_NAME)
		String fileName;
		
		@JsonColunm(name=RECEIVE_STAUTS)
		int receive;
		
		@JsonColunm(name=UPLOAD_PROGRESS)
		int uploadProgress;
		
		@JsonColunm(name=DIRECTION)
		int direction;
		
		@JsonColunm(name=USERID)
		public String userId;
		
		@JsonColunm(name=DATE)
		String date;
		
		@JsonColunm(name=ATTRIBUTE)
		int attribute;
		
		@JsonColunm(name=MSG_TYPE)
		int type = 500;
		
		// 主要内容
		@JsonColunm(name = MSG_CONTENT)
		public String msg;
		
		/**
		 * Has no JsonColunm, so it is filled only by the outer constructor's second parse of msg.
		 */
		public T obj;
	}
}
