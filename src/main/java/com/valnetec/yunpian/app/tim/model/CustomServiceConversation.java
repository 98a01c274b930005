/*
 * A fixed conversation with the customer-service account, whose id is "2" and whose name comes
 * from a string resource. The last message and the TIM conversation are injected through setters.
 * Until they are set, the summary shows default text, the unread count and last time are 0, and
 * readAllMessage does nothing. navToDetail marks everything read, then opens the chat screen with
 * the id as an int.
 */
package com.valnetec.yunpian.app.tim.model;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.say_say.details_page.chat.ChatDetailsActivity;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.tencent.TIMConversation;

import java.util.Date;

/**
 * 客服会话对象
 */
public class CustomServiceConversation extends Conversation {

    private Message lastMessage;
    private TIMConversation conversation;
    public static final String CUSTOM_SERVICE_ID = "2";

    /**
     * type is never assigned here and stays null, which equals and hashCode both tolerate.
     */
    public CustomServiceConversation() {
        name = YunPianApplication.getApplication().getString(R.string.title_xmn);
        identify = CUSTOM_SERVICE_ID;
    }

    @Override
    public int getAvatar() {
        return R.drawable.ic_xiaomonv;
    }

    @Override
    public void setAvatar(ImageView image, String url) {
        CommonUtil.loadAvatar(image, url, "");
    }

    @Override
    public void navToDetail(Context context) {
        readAllMessage();
        // Integer.parseInt turns "2" into peer id 2; a non-numeric id would throw
        // NumberFormatException.
        context.startActivity(new Intent(context, ChatDetailsActivity.class)
                .putExtra(ChatDetailsActivity.PEER_USER_ID, Integer.parseInt(CUSTOM_SERVICE_ID)));
    }

    @Override
    public String getLastMessageSummary() {
        return lastMessage == null ? "玩转示例应用，问题随你问!" : lastMessage.getSummary();
    }

    @Override
    public long getUnreadNum() {
        return conversation == null ? 0 : conversation.getUnreadMessageNum();
    }

    @Override
    public void readAllMessage() {
        if (conversation != null && lastMessage != null) {
            // Marks messages read up to the last message held here.
            conversation.setReadMessage(lastMessage.getMessage());
        }
    }

    @Override
    public long getLastMessageTime() {
        return lastMessage == null ? 0 : lastMessage.getMessage().timestamp();
    }

    public void setLastMessage(Message message) {
        this.lastMessage = message;
    }

    public void setConversation(TIMConversation conversation) {
        this.conversation = conversation;
    }
    
    // Always sorts ahead of ordinary conversations
    @Override
    public long getOrder()
    {
        // Returns the current epoch seconds plus 3000; at 1,000,000 seconds it gives 1,003,000,
        // and the value grows with each call.
        return new Date().getTime() / 1000 + 3000;
    }
}
