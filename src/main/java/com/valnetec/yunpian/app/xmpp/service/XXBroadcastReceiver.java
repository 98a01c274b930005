package com.valnetec.yunpian.app.xmpp.service;

/**
 * 同 ChannelBroadcastReceiver（共用处理者列表）
 */
public class XXBroadcastReceiver extends ChannelBroadcastReceiver {
}
