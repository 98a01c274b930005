package com.valnetec.yunpian.app.tim.model;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.say_say.details_page.chat.ChatDetailsActivity;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;

/**
 * 好友（单聊或群聊）会话
 */
public class NomalConversation extends Conversation {

    private TIMConversation conversation;

    private Message lastMessage;

    public NomalConversation(TIMConversation conversation) {
        this.conversation = conversation;
        type = conversation.getType();
        identify = conversation.getPeer();
        name = identify;
    }

    public TIMConversationType getType() {
        return type;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public long getOrder() {
        return getLastMessageTime();
    }

    @Override
    public int getAvatar() {
        return R.drawable.ic_userphoto_default;
    }

    @Override
    public void setAvatar(ImageView image, String url) {
        CommonUtil.loadAvatar(image, url, "");
    }

    /**
     * 打开与该好友的聊天界面（对方id为数字userId）
     */
    @Override
    public void navToDetail(Context context) {
        readAllMessage();
        Intent intent = new Intent(context, ChatDetailsActivity.class);
        intent.putExtra(ChatDetailsActivity.PEER_USER_ID, Integer.parseInt(identify));
        context.startActivity(intent);
    }

    @Override
    public String getLastMessageSummary() {
        return lastMessage == null ? "" : lastMessage.getSummary();
    }

    @Override
    public long getUnreadNum() {
        return conversation.getUnreadMessageNum();
    }

    @Override
    public void readAllMessage() {
        if (lastMessage != null) {
            conversation.setReadMessage(lastMessage.getMessage());
        }
    }

    @Override
    public long getLastMessageTime() {
        return lastMessage == null ? 0 : lastMessage.getMessage().timestamp();
    }
}
