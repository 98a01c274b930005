/*
 * Posts a status bar notification for a message from a peer. The peer id, parsed as an int, is
 * both the PendingIntent request code and the notification id. A newer message from the same peer
 * therefore replaces that peer's notification, and FLAG_UPDATE_CURRENT refreshes its intent
 * extras.
 */
package com.valnetec.yunpian.app.message_channel.manager.recive_message.new_message;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.valnetec.yunpian.app.R;

/**
 * 状态栏通知，每个对方一条（通知id为对方id）
 */
public class NoticePrompt extends Prompt {

    public NoticePrompt(Context context) {
        super(context);
    }

    public void notifyClient(String id, String title, String text, Intent intent) {
        // id must be a decimal integer string, or parseInt throws NumberFormatException before
        // anything is posted.
        int notifyId = Integer.parseInt(id);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notifyId, builder.build());
    }
}
