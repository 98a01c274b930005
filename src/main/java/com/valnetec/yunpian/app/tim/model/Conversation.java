/*
 * Abstract base for a chat with one user or group. Subclasses supply the sort key, avatar, unread
 * count, last-message summary and navigation. Equality and hashing use identify plus type. The
 * natural order is descending by getOrder, so conversations with larger orders sort first.
 */
package com.valnetec.yunpian.app.tim.model;

import android.content.Context;
import android.widget.ImageView;

import com.tencent.TIMConversationType;

/**
 * 会话，一个会话表示与一个用户或者一个群组的聊天会话
 */
    public abstract class Conversation implements Comparable{
    //会话名，群聊为群名称，单聊为好友名或昵称
    protected String name;
    //用户或群的id
    protected String identify;
    //会话类型
    protected TIMConversationType type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentify() {
        return identify;
    }


    public abstract long getOrder();

    public abstract int getAvatar();

    public abstract void navToDetail(Context context);

    public abstract String getLastMessageSummary();

    public abstract long getUnreadNum();

    public abstract void readAllMessage();

    public abstract long getLastMessageTime();

    public abstract void setAvatar(ImageView imageView, String url);

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Conversation that = (Conversation) o;

        // identify must be non-null here, or a NullPointerException is thrown.
        if (!identify.equals(that.identify)) return false;
        return type == that.type;

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals. identify must be non-null; type may be null.
        int result = identify.hashCode();
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public int compareTo(Object another) {
        if (another instanceof Conversation) {
            Conversation anotherConversation = (Conversation)another;
            // The subtraction is other minus this, giving a descending sort; with this at 200 and
            // another at 100, gap is -100, so -1 is returned and this sorts first.
            long timeGap =  anotherConversation.getOrder() - getOrder();
            // Returning only the sign avoids the overflow that casting a large long gap to int
            // could cause.
            return timeGap > 0 ? 1 : timeGap < 0 ? -1 : 0;
        }
        // Any argument that is not a Conversation, including null, throws a ClassCastException.
        throw new ClassCastException();
    }
}
