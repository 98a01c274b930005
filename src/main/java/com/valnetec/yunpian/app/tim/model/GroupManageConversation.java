/*
 * Conversation entry for group join requests. It keeps the latest pending item and an unread count
 * set from outside. Opening it only zeroes that count, and it has a fixed name, icon, identify and
 * order.
 */
package com.valnetec.yunpian.app.tim.model;

import android.content.Context;
import android.widget.ImageView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.tencent.TIMGroupPendencyItem;

/**
 * 群管理会话（入群申请）
 */
public class GroupManageConversation extends Conversation {

    private TIMGroupPendencyItem lastMessage;

    private long unreadCount;

    public GroupManageConversation(TIMGroupPendencyItem message) {
        lastMessage = message;
        name = YunPianApplication.getApplication().getString(R.string.conversation_system_group);
        // A fixed identify that matches no friend key, so ConversationAdapter keeps this entry's
        // own name and icon.
        identify = "groupmanage";
    }

    public void setLastMessage(TIMGroupPendencyItem message) {
        lastMessage = message;
    }

    public void setUnreadCount(long unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public long getOrder() {
        // A constant order of 0 and a last-message time of 0 give this entry no real recency for
        // sorting or time display.
        return 0;
    }

    @Override
    public int getAvatar() {
        return R.drawable.ic_news;
    }

    /**
     * Left empty so a url never replaces the fixed icon from getAvatar.
     */
    @Override
    public void setAvatar(ImageView imageView, String url) {
    }

    @Override
    public void navToDetail(Context context) {
        // Opening the entry only clears the unread count, which the list shows on its next redraw.
        readAllMessage();
    }

    @Override
    public String getLastMessageSummary() {
        // The summary is empty until a pending item exists. After that it is a fixed string,
        // whatever the item says.
        return lastMessage == null ? "" : YunPianApplication.getApplication().getString(R.string.summary_group_apply);
    }

    @Override
    public long getUnreadNum() {
        return unreadCount;
    }

    @Override
    public void readAllMessage() {
        unreadCount = 0;
    }

    @Override
    public long getLastMessageTime() {
        return 0;
    }
}
