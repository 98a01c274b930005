/*
 * Models the news entry in the conversation list. Its summary and time come from the latest
 * NewsDataEntity, its unread count is set from outside, and a tap opens YYNewsListActivity.
 * Calling readAllMessage changes nothing here.
 */
package com.valnetec.yunpian.app.tim.model;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.entity.NewsDataEntity;
import com.valnetec.yunpian.app.information.YYNewsListActivity;

import java.util.Date;

/**
 * 速知消息会话
 *
 */
public class YYNewsConversation extends Conversation {

    private NewsDataEntity lastMessage;
    private long unreadCount;

    public YYNewsConversation() {
        name = YunPianApplication.getApplication().getString(R.string.title_activity_web_view);
        identify = "information";
    }

    @Override
    public long getLastMessageTime() {
        // create_time is treated as milliseconds and divided down to seconds; when no entity has
        // been set, the result is 0.
        return lastMessage == null ? 0 : lastMessage.create_time/1000;
    }

    @Override
    public long getOrder() {
        // The current time in seconds plus 2000, which is always 1000 more than
        // NewFriendConversation's order computed in the same second.
        return new Date().getTime()/1000 + 2000;
    }

    @Override
    public long getUnreadNum() {
        return unreadCount;
    }

    /**
     * No read state is kept here; the unread count changes only through setUnreadCount.
     */
    @Override
    public void readAllMessage() {
    }

    @Override
    public int getAvatar() {
        return R.drawable.ic_zixun;
    }

    @Override
    public void setAvatar(ImageView image, String avatar) {
    }

    @Override
    public void navToDetail(Context context) {
        Intent intent = new Intent(context, YYNewsListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public String getLastMessageSummary() {
        // Uses the title of the first news item, so any entity passed to setLastMessage needs at
        // least one entry in newsList.
        return lastMessage == null ? "" : lastMessage.newsList.get(0).title;
    }

    public void setLastMessage(NewsDataEntity lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setUnreadCount(long num){
        unreadCount = num;
    }
}
