package com.valnetec.yunpian.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Hands the messages of each SMS_RECEIVED broadcast to its listener; screens register it while they
 * wait for a verification code.
 */
public class SmsReceiver extends BroadcastReceiver {

	public static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	public interface SmsReceiveListener {
		void onSmsReceived(SmsMessage[] messages);
	}

	private SmsReceiveListener mListener;

	public void setListener(SmsReceiveListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (mListener == null || !SMS_RECEIVED.equals(intent.getAction())) {
			return;
		}
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages != null && messages.length > 0) {
			mListener.onSmsReceived(messages);
		}
	}
}
