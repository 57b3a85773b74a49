package com.yc.space.plugin.gcf.util;

import android.telephony.gsm.SmsMessage;

/**
 * Sink of incoming SMS.
 */
public interface SmsReceiver {
	void onSmsReceived(SmsMessage sms);
}
