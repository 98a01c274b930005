/*
 * Models the new-friend entry in the conversation list. Its summary and time come from the latest
 * NewFriend record, its unread count is supplied from outside, and a tap opens NewFriendActivity.
 * Callers keep it current through setLastMessage, setUnreadCount and setAdminConversation. Marking
 * messages read is passed on to the admin conversation, once one has been set.
 */
package com.valnetec.yunpian.app.tim.model;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.newfriends.NewFriendActivity;
import com.valnetec.yunpian.app.database.new_friends.NewFriend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 系统消息会话
 *
 */
public class NewFriendConversation extends Conversation {

    private NomalConversation adminConversation;

    private NewFriend lastMessage;
    private long unreadCount;

    public NewFriendConversation() {
        name = YunPianApplication.getApplication().getString(R.string.conversation_system_friend);
        // The identify value is fixed, so only one conversation of this kind can be told apart by
        // it.
        identify = "newfriend";
    }

    @Override
    public long getLastMessageTime() {
        if (lastMessage == null) return 0;
        String time = lastMessage.getCreate_time();
        long millionsecond = 0;
        // The pattern is parsed in the default time zone. If parsing fails, the stack trace is
        // printed and 0 is returned.
        SimpleDateFormat ft = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        try {
            millionsecond = ft.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The result is converted from milliseconds to seconds, matching the other conversations;
        // for example, 1500000000000 ms becomes 1500000000.
        return millionsecond/1000;
    }

    @Override
    public long getOrder() {
        // The order is the current time in seconds plus 1000, which is 1000 lower than
        // YYNewsConversation computes in the same second.
        return new Date().getTime()/1000 + 1000;
    }

    @Override
    public long getUnreadNum() {
        return unreadCount;
    }

    @Override
    public void readAllMessage() {
        // With no admin conversation set, this does nothing.
        if (adminConversation != null)
            adminConversation.readAllMessage();
    }

    @Override
    public int getAvatar() {
        return R.drawable.ic_new_friends;
    }

    /**
     * Left empty because the avatar is always the fixed drawable from getAvatar.
     */
    @Override
    public void setAvatar(ImageView image, String avatar) {
    }

    @Override
    public void navToDetail(Context context) {
        Intent intent = new Intent(context, NewFriendActivity.class);
        context.startActivity(intent);
    }

    @Override
    public String getLastMessageSummary() {
        if (lastMessage == null) return "";
        String userName = lastMessage.getName();
        // The summary is the friend's name followed by a localized suffix; it is an empty string
        // when no record has been set.
        return  userName+YunPianApplication.getApplication().getString(R.string.summary_friend_add);
    }

    public void setLastMessage(NewFriend lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setAdminConversation(NomalConversation c){
        adminConversation = c;
    }

    public void setUnreadCount(long num){
        unreadCount = num;
    }
}
