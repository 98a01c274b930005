/*
 * Keeps the XMPP connection alive with pings at the application level. addRegister listens for
 * every IQ packet, starts a repeating alarm that broadcasts PING_ALARM, and registers receivers
 * for that alarm and for PONG_TIMEOUT_ALARM. Each ping alarm sends a Ping when the connection is
 * authenticated, or calls connect otherwise, and arms a one-shot timeout. A matching reply cancels
 * the timeout, while an expired timeout clears the pending id and logs in again through
 * XmppReconnectAlarm. Pings from the server are answered with a Pong once per packet id, and
 * unRegPongReceiver undoes the alarms and receivers.
 */
package com.valnetec.yunpian.app.message_channel.xmpp.msg_listener;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.message_channel.xmpp.XmppManager;
import com.valnetec.yunpian.app.message_channel.xmpp.XmppReconnectAlarm;
import com.valnetec.yunpian.app.util.ConfigUtil;
import com.valnetec.yunpian.app.util.LogUtil;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.ping.packet.Pong;

/**
 * 服务器发送的Ping消息,为了保持和维护长连接的心跳处理
 */
public class XmppPongMsgProc extends AbstrRcvMsg {
    private String TAG = XmppPongMsgProc.class.getName();

    /**
     * Packet id of the ping still awaiting a reply; empty means none is outstanding, and
     * sendServerPing sends only while it is empty.
     */
    private String mSendPingId = "";
    /**
     * Id of the last server ping answered, used to skip a repeat of that same ping.
     */
    private String mSendPongId = "";

    private XmppManager manager = XmppManager.getInstance();
    private Context mCtx = YunPianApplication.getApplication()
            .getBaseContext();

    /*定时发送Ping消息,保持心跳*/
    private static final String PING_ALARM = "com.valnetec.yunpian.PING_ALARM";
    private Intent mPingAlarmIntent;
    private PendingIntent mPingAlarmPendIntent;
    private BroadcastReceiver mPingAlarmReceiver;

    /*用来判断Pong超时*/
    private long mPingTimestamp;
    /**
     * Plus a 3000 ms margin, this gives a pong timeout 33 seconds after a ping is sent.
     */
    private static final int PACKET_TIMEOUT = 30000; // 30 sec
    private static final String PONG_TIMEOUT_ALARM = "com.valnetec.yunpian.PONG_TIMEOUT_ALARM";
    private Intent mPongTimeoutAlarmIntent;
    private PendingIntent mPongTimeoutAlarmPendIntent;
    private PongTimeoutAlarmReceiver mPongTimeoutAlarmReceiver;    //处理Pong超时未收到回复

    @Override
    public void setRcvMsgListener() {
        mRcvMsgListener = new IRcvMsgListener() {
            @Override
            public void onRcvMsg(Packet packet) {
                // Non-null packets that are not Ping go to rcvPong, which acts only when the id
                // matches the outstanding ping, so any other IQ is ignored there.
                if (null == packet) {
                    Log.d(TAG, "setRcvMsgListener packet is not IQ");
                } else if (packet instanceof Ping) {
                    rcvPing((Ping) packet);
                } else {
                    rcvPong(packet);
                }
            }
        };
    }

    private void rcvPing(Ping ping) {
        Log.d(TAG, " rcv ping id:" + ping.getPacketID());
        // Only the latest answered id is kept, so an exact repeat gets no second Pong, but an
        // older id seen again would be answered.
        if (ping.getPacketID().equals(mSendPongId)) {
            Log.d(TAG, " rcv ping id already rsp pong:" + ping.getPacketID());
        } else {
            mSendPongId = ping.getPacketID();
            sendServerPong(ping);
        }
    }

    private synchronized void rcvPong(Packet packet) {
        Log.d(TAG, " rcv pong id:" + packet.getPacketID());
        // A matching reply clears the id so the next alarm may ping again, and it cancels the
        // timeout so no reconnect follows.
        if (packet.getPacketID().equals(mSendPingId)) {
            mSendPingId="";

            //取消Pong超时判断
            AlarmManager am = (AlarmManager) mCtx.getSystemService(Context.ALARM_SERVICE);
            am.cancel(mPongTimeoutAlarmPendIntent);
        }
    }

    @Override
    public void removeRegister() {
        manager.getConnection().removePacketListener(this);
        unRegPongReceiver();
    }

    /**
     * The filter argument is not used: the listener is registered for all IQ packets, which covers
     * both server pings and replies to our pings.
     */
    @Override
    public void addRegister(PacketTypeFilter filter) {
        //注册监听IQ消息
        manager.getConnection().addPacketListener(this, new PacketTypeFilter(IQ.class));

        //初始化intent,不重复初始化
        if (null == mPingAlarmIntent) {
            // Built only once; unRegPongReceiver resets mPingAlarmIntent to null, so a later
            // addRegister starts the repeating alarm again.
            mPingAlarmIntent = new Intent(PING_ALARM);
            mPingAlarmPendIntent = PendingIntent.getBroadcast(mCtx, 0, mPingAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) mCtx.getSystemService(Context.ALARM_SERVICE);
            // INTERVAL_FIFTEEN_MINUTES / 5 is three minutes, so the first ping alarm fires about
            // three minutes from now and then repeats about every three minutes, with the system
            // free to shift the exact times.
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES / 5),
                AlarmManager.INTERVAL_FIFTEEN_MINUTES / 5, mPingAlarmPendIntent);
        }

        // unRegPongReceiver cancels this alarm but never nulls the intent, so the same timeout
        // PendingIntent serves for the life of this object.
        if (null == mPongTimeoutAlarmIntent) {
            mPongTimeoutAlarmIntent = new Intent(PONG_TIMEOUT_ALARM);
            mPongTimeoutAlarmPendIntent = PendingIntent.getBroadcast(mCtx, 0, mPongTimeoutAlarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        }

        //注册广播
        if (null == mPingAlarmReceiver) {
            // Both receivers use the application base context, the same context unRegPongReceiver
            // unregisters them from.
            mPingAlarmReceiver = new PingAlarmReceiver();
            mCtx.registerReceiver(mPingAlarmReceiver, new IntentFilter(PING_ALARM));
        }

        if (null == mPongTimeoutAlarmReceiver) {
            mPongTimeoutAlarmReceiver = new PongTimeoutAlarmReceiver();
            mCtx.registerReceiver(mPongTimeoutAlarmReceiver, new IntentFilter(PONG_TIMEOUT_ALARM));
        }
    }

    /**
     * The send happens on a new thread so the listener callback returns at once.
     */
    private void sendServerPong(final Ping ping) {
        Thread thread = new Thread(
        new Runnable() {
            @Override
            public void run() {
                Pong pong = new Pong(ping);
                int userId = YunPianApplication.getApplication().getUser_2().getUserId();
                // The sender and recipient are rebuilt from the user id, the configured domain and
                // the server, each with the resource /XMPP, replacing whatever the constructor
                // set.
                pong.setFrom(userId + ConfigUtil.getXmppDomain() + "/XMPP");
                pong.setTo(ConfigUtil.getXmppServer() + "/XMPP");
                Log.d(TAG, "Pong: sending pong " + pong.getPacketID());
                manager.getConnection().sendPacket(pong);
            }
        });
        thread.start();
    }

    private void sendServerPing() {
        // At most one ping is in flight; the next is sent only after rcvPong or the timeout
        // receiver clears mSendPingId.
        if (!mSendPingId.equals("")) {
            Log.d(TAG, "Ping: requested, but still waiting for " + mSendPingId);
            return; // a ping has already been sent, and we are waiting for the
            // pong
        }

        int userId = YunPianApplication.getApplication().getUser_2().getUserId();
        final Ping ping = new Ping(userId + ConfigUtil.getXmppDomain() + "/XMPP", ConfigUtil.getXmppServer() + "/XMPP");
        // Replaces the target given to the constructor with the bare server address, without the
        // /XMPP resource.
        ping.setTo(ConfigUtil.getXmppServer());
        // The id is recorded before sending, so that even a fast reply can be matched by rcvPong.
        mSendPingId = ping.getPacketID();
        mPingTimestamp = System.currentTimeMillis();

        Thread thread = new Thread(
        new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Ping: sending ping " + mSendPingId);
                manager.getConnection().sendPacket(ping);
            }
        });
        thread.start();

        // register the alarm manager in case there is no response from server
        AlarmManager am = (AlarmManager) mCtx.getSystemService(Context.ALARM_SERVICE);
        // Using the same PendingIntent, this replaces any earlier timeout; a ping sent at time T
        // fires PONG_TIMEOUT_ALARM at T + 30000 + 3000 ms unless a reply cancels it.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                + PACKET_TIMEOUT + 3000, mPongTimeoutAlarmPendIntent);
    }

    private class PingAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent i) {
            // Connection work runs on a new thread, away from the thread that delivers the
            // broadcast.
            Thread rcvThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // An authenticated connection gets a ping; otherwise the alarm is used to
                        // attempt connect. Any failure is only logged, and the next alarm tries
                        // again.
                        if (manager.getConnection().isAuthenticated()) {
                            sendServerPing();
                        } else {
                            manager.getConnection().connect();
                        }
                    } catch (Exception e) {
                        LogUtil.e("PingAlarmReceiver:" + e.getMessage());
                    }
                }
            });
            rcvThread.start();
        }
    }

    /**
     * 重连
     *
     */
    private class PongTimeoutAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent i) {
            Log.d(TAG, "Ping: timeout for " + mSendPingId);

            Thread reconnectThread = new Thread(
            new Runnable() {
                @Override
                public void run() {
                    // Clearing the id lets the next ping alarm send again, whatever the result of
                    // the login.
                    mSendPingId = "";
                    XmppReconnectAlarm reconnectAlarm = new XmppReconnectAlarm(manager);
                    reconnectAlarm.login();
                }
            });
            reconnectThread.start();
        }
    }

    /**
     * Cancels both alarms and unregisters both receivers, logging instead of throwing if
     * unregistering fails. The receiver fields are nulled afterwards, so addRegister registers
     * fresh ones.
     */
    public void unRegPongReceiver() {
        AlarmManager am = (AlarmManager) mCtx
                .getSystemService(Context.ALARM_SERVICE);
        if (mPingAlarmPendIntent != null) {
            am.cancel(mPingAlarmPendIntent);
        }
        if (mPongTimeoutAlarmPendIntent != null) {
            am.cancel(mPongTimeoutAlarmPendIntent);
        }
        mPingAlarmIntent = null;

        try {
            if(mPingAlarmReceiver != null) {
                mCtx.unregisterReceiver(mPingAlarmReceiver);
            }

            if(mPongTimeoutAlarmReceiver!= null) {
                mCtx.unregisterReceiver(mPongTimeoutAlarmReceiver);
            }
        } catch (Exception e) {
            Log.d(TAG, "unRegPongReceiver: " + e.getMessage());
        }
        mPingAlarmReceiver = null;
        mPongTimeoutAlarmReceiver = null;
    }
}
