/*
 * Abstract base for one chat record in the conversation list. It holds the record id, a date
 * string, a direction flag, a message state and an attached DBWoker, while each subclass supplies
 * its own type code and icon URL storage. The id, date, direction and worker accessors are final,
 * so subclasses cannot change how they behave.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.model;

import com.valnetec.yunpian.app.say_say.details_page.chat.worker.DBWoker;

/**
 * 聊天model
 */
public abstract class ChatModel
{
    protected int mId;                  // 聊天记录id
    private String mDate;               // 日期
    private DBWoker mWorker;            // DB work
    private boolean mDir;               // 方向
    private int mMsgState;              // 消息状态
    public  abstract String getIconUrl();

    public abstract void setIconUrl(String url);

    public  abstract int getType();

    public final int getId()
    {
        return mId;
    }

    public final void setId(int id)
    {
        this.mId = id;
    }

    public final void setDate(String date)
    {
        this.mDate = date;
    }

    /**
     * The worker is only stored here; the message views later fetch it through getWorker and pass
     * getId to it to mark the record read, so it must be mounted before that happens.
     */
    public final void mountWorker(DBWoker worker)
    {
        mWorker = worker;
    }

    public final DBWoker getWorker()
    {
        return mWorker;
    }

    public final boolean getDirection()
    {
        return mDir;
    }

    public final void setDirection(boolean direction)
    {
        mDir = direction;
    }

    public final String getDate()
    {
        return mDate;
    }

    public void setMsgState(int msgState)
    {
        mMsgState = msgState;
    }

    public int getMsgState()
    {
        return mMsgState;
    }
}
