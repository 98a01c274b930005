/*
 * Builds a notification for a new chat message; tapping it opens ChatDetailsActivity for the
 * sender. The actual posting is done by the inherited notifyClient.
 */
package com.valnetec.yunpian.app.message_channel.manager.recive_message.new_message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valnetec.yunpian.app.say_say.details_page.chat.ChatDetailsActivity;

public class NewMsgNoticePrompt extends NoticePrompt {
    private Intent mChatIntent;
    private Context mContext;

    public NewMsgNoticePrompt(Context context) {
        super(context);

        mContext = context;
    }

    public void notifyClientPrompt(String fromUserId, String fromUserName, String message) {
        Intent noticeIntent = new Intent(mContext, ChatDetailsActivity.class);
        Bundle bundle = new Bundle();
        // fromUserId must parse as an int: "42" gives peer_user_id 42, while non-numeric text
        // throws NumberFormatException before any notification is made.
        bundle.putInt("peer_user_id", Integer.valueOf(fromUserId));
        noticeIntent.putExtras(bundle);

        notifyClient(fromUserId, fromUserName, message, noticeIntent);
    }
}
