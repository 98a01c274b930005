/*
 * Holds one chat message row as read from the chat provider: date, id, raw body, packet id,
 * direction, peer jid, read state and valid flag. Setting the message also parses it into a Msg
 * object, and the type and content accessors read through that parsed object.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.worker;

import com.valnetec.yunpian.app.entity.chat.Msg;
import com.valnetec.yunpian.app.xmpp.util.TimeUtil;

import java.io.Serializable;

public class ChatDBInfo implements Serializable
{
	private int m_id;
	private long mCurMicroSec;
	private String mMessage;
	private String mPacketId;
	/**
	 * True when the row was sent by the local user (from_me = 1).
	 */
	private boolean mDir;
	private String mPeerJid;
	/**
	 * ChatDBManage fills this from the read column.
	 */
	private int mState;	
	private Msg mMsg;
	private boolean mValid;
	
	public int getType()
	{
		return mMsg.getType();
	}
	
	public void setCurMicroSec(long curMicroSec)
	{
		mCurMicroSec = curMicroSec;		
	}
	
	public long getCurMicroSec()
	{
		return mCurMicroSec;		
	}
	
	/**
	 * Formats the stored time for display through TimeUtil.getChatTime.
	 */
	public String getDate()
	{
		return TimeUtil.getChatTime(mCurMicroSec);
	}
	
	public void setId(int _id)
	{
		m_id = _id;
	}
	
	public int getId()
	{
		return m_id;
	}
	
	/**
	 * Stores the raw body and parses it here, so setMessage must run before getType, getContent or
	 * getMsg, which otherwise meet a null Msg.
	 */
	public void setMessage(String msg)
	{
		mMessage = msg;
		analyseMsgBody(msg);
	}
	
	public String getMessage()
	{	
		return mMessage;
	}
	
	public Msg getMsg()
	{
	    return mMsg;
	}
	
	public void setPacketId(String packetId)
	{
		mPacketId = packetId;
	}
	
	public String getPackedId()
	{
		return mPacketId;
	}
	
	public void setDir(boolean dir)
	{
		mDir = dir;
	}
	
	public boolean getDir()
	{
		return mDir;
	}
	
	public void setPeerJid(String peerJid)
	{
		mPeerJid = peerJid;
	}
	
	public String getPeerJid()
	{
		return mPeerJid;
	}
	
	public void setState(int state)
	{
		mState = state;
	}
	
	public int getState()
	{
		return mState;
	}

	public String getContent()
	{
		return mMsg.getMsg();
	}	
	
	private void analyseMsgBody(String msg)
	{
		mMsg = Msg.analyseMsgBody(msg);
	}
	
	public void setValid( boolean isValid )
	{
		mValid = isValid;
	}
	
	public boolean isValid()
	{
		return mValid;
	}
}
