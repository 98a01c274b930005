/*
 * Shows one system notification for incoming one-to-one messages. It observes MessageEvent and
 * counts messages in pushNum until reset() clears the count and cancels the notification. Every
 * notification uses PUSH_ID, so each new one replaces the previous one instead of stacking.
 * Tapping it opens the app's launch activity.
 */
package com.valnetec.yunpian.app.tim.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.tim.model.CustomMessage;
import com.valnetec.yunpian.app.tim.model.Message;
import com.valnetec.yunpian.app.tim.model.MessageFactory;
import com.valnetec.yunpian.app.tim.presentation.event.MessageEvent;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;

import java.util.Observable;
import java.util.Observer;

/**
 * 新消息通知栏提示；进入会话列表时 reset() 清除
 */
public class PushUtil implements Observer {

    /**
     * A fixed ID, so notify() overwrites the existing notification and cancel() removes it.
     */
    private static final int PUSH_ID = 1;

    private static PushUtil instance;

    /**
     * The number of messages notified since the last reset(). Tapping the notification dismisses
     * it but does not clear this count.
     */
    private int pushNum = 0;

    private PushUtil() {
    }

    /**
     * 每次登录后调用，（重新）登记为新消息的观察者
     */
    public static synchronized PushUtil getInstance() {
        // The instance is created lazily under the class lock.
        if (instance == null) {
            instance = new PushUtil();
        }
        // java.util.Observable ignores an observer that is already registered, so calling this on
        // every login adds the instance only once. It re-registers after MessageEvent.clear() has
        // removed it on logout.
        MessageEvent.getInstance().addObserver(instance);
        return instance;
    }

    @Override
    public void update(Observable observable, Object data) {
        TIMMessage msg = (TIMMessage) data;
        // Group messages, system messages and anything from the admin account produce no
        // notification.
        if (msg.getConversation().getType() != TIMConversationType.C2C
                || CustomMessage.ADMIN_IDENTIFIER.equals(msg.getConversation().getPeer())) {
            return;
        }
        Message message = MessageFactory.getMessage(msg);
        // Messages that MessageFactory can't map, or whose summary is empty, are skipped before
        // the count goes up.
        if (message == null || message.getSummary().length() == 0) {
            return;
        }
        Context context = YunPianApplication.getApplication();
        pushNum++;
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The first message after a reset shows its own summary. From the second message on, the
        // counted text is shown instead: after three messages, push_new_msgs is formatted with 3.
        // FLAG_UPDATE_CURRENT reuses the single PendingIntent, and FLAG_IMMUTABLE keeps it from
        // being altered.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(pushNum > 1 ? context.getString(R.string.push_new_msgs, pushNum) : message.getSummary())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(PUSH_ID, builder.build());
    }

    public void reset() {
        // The count is cleared together with the notification, so the next message shows its
        // summary again.
        pushNum = 0;
        NotificationManager manager = (NotificationManager) YunPianApplication.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(PUSH_ID);
    }
}
