/*
 * Sends and receives WMA messages over Android SMS. The constructor hands this object to
 * MidletManager as the SMS receiver. onSmsReceived then stores each arriving SMS in lastSms and
 * notifies any listener, and receive() turns the stored SMS into a text message. send() may first
 * wait on the static setupResult, then registers this object for the SMS_SENT broadcast and hands
 * the payload to SmsManager. It then polls sendStatus, which onReceive sets from the broadcast
 * result code, so sendStatus is written by the broadcast callback and read by the sending thread.
 */
package com.yc.space.plugin.gcf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.gsm.SmsManager;
import android.telephony.gsm.SmsMessage;
import android.util.Log;

import com.yc.space.core.MidletManager;
import com.yc.space.plugin.gcf.util.BinaryMessageImpl;
import com.yc.space.plugin.gcf.util.SmsReceiver;
import com.yc.space.plugin.gcf.util.TextMessageImpl;

import java.io.InterruptedIOException;
import java.util.ArrayList;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class AndroidMessageConnection extends BroadcastReceiver implements
		SmsReceiver, MessageConnection {

	/**
	 * When true, send() first posts a SendTask and waits for setupResult before sending.
	 */
	public static boolean sendBlocking = false;

	/**
	 * 0 means the setup is still pending; send() treats 1 as success and any other non-zero value
	 * as failure. Nothing shown resets it, so once it is non-zero later sends do not wait on it.
	 */
	public static int setupResult = 0;

	private PendingIntent sentIntent;

	/**
	 * 0 while a send is pending, 1 after a successful SMS_SENT broadcast, 2 after a failed one.
	 */
	private int sendStatus = 0;

	private String address;

	private MessageListener messageListener;

	private SmsMessage lastSms;

	public AndroidMessageConnection(String address) {
		MidletManager.getInstance().setSmsReceiver(this);
		this.address = address;
	}

	private static void sendSms(String phone, String str, PendingIntent pi) {
		SmsManager sm = SmsManager.getDefault();
		// divideMessage splits text too long for one SMS into parts. Each part is sent with the
		// same PendingIntent, so the first SMS_SENT broadcast for any part ends the wait in
		// send().
		ArrayList<String> subTexts = sm.divideMessage(str);
		String[] parts = subTexts.toArray(new String[0]);
		for (int i = 0; i < parts.length; i++) {
			String subText = parts[i];
			sm.sendTextMessage(phone, null, subText, pi, null);
			Log.d("WMA", "Send " + subText + " to " + phone);
		}
	}

	@Override
	public final void onSmsReceived(SmsMessage sms) {
		// Only the latest SMS is kept; a new one replaces an earlier one that was never read.
		this.lastSms = sms;
		if (this.messageListener != null) {
			this.messageListener.notifyIncomingMessage(this);
		}
	}

	public void close() {
	}

	public Message newMessage(String messageType) {
		return newMessage(messageType, null);
	}

	public Message newMessage(String type, String address) {
		Message ret;
		// Type matching is exact and case-sensitive, and a null type throws NullPointerException
		// from equals.
		if (type.equals("text")) {
			ret = new TextMessageImpl();
		} else {
			if (type.equals("binary")) {
				ret = new BinaryMessageImpl();
			} else {
				throw new IllegalArgumentException(type);
			}
		}
		if (address != null) {
			ret.setAddress(address);
		}
		// This is applied after the address argument, so a non-null connection address overrides
		// it.
		if (this.address != null) {
			ret.setAddress(this.address);
		}
		return ret;
	}

	public int numberOfSegments(Message msg) {
		// One segment is reported regardless of payload length or type.
		return 1;
	}

	/**
	 * Result code RESULT_OK means the send succeeded and sets sendStatus to 1. Any other code sets it to
	 * 2, which makes send() throw.
	 */
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("SMS_SENT")) {
			if (getResultCode() == Activity.RESULT_OK) {
				this.sendStatus = 1;
				Log.d("WMA", "Send success.");
			} else {
				this.sendStatus = 2;
				Log.d("WMA", "Send fail code " + getResultCode());
			}
		}
	}

	public Message receive() {
		TextMessageImpl msg = null;
		// Returns null when nothing has arrived. lastSms is not cleared, so repeated calls rebuild
		// the same message.
		if (lastSms != null) {
			msg = new TextMessageImpl();
			msg.setAddress(lastSms.getDisplayOriginatingAddress());

			msg.setPayloadText(lastSms.getDisplayMessageBody());
		}
		return msg;
	}

	public void send(Message msg) throws InterruptedIOException {
        if (sendBlocking) {
            synchronized (this) {
                MidletManager.getInstance().getHost().getHandler().post(
                        new SendTask(this));
                // wait(200) releases this object's monitor between checks and rechecks every 200
                // ms. An interrupt is printed and the loop continues.
                while (setupResult == 0) {
                    try {
                        this.wait(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (setupResult != 1) { // was fail
                    throw new InterruptedIOException();
                }
            }
        }

        Activity activity = MidletManager.getInstance().getHost().getActivity();
        // Reset before registering, so the loop below waits for this send's broadcast rather than
        // an earlier result.
        sendStatus = 0;

        // The broadcast action matches the filter registered next, so Android routes the send
        // result to onReceive.
        sentIntent = PendingIntent.getBroadcast(activity, 0, new Intent(
                "SMS_SENT"), 0);

        // ---when the SMS has been sent---
        activity.registerReceiver(this, new IntentFilter("SMS_SENT"));
        if (msg != null
                && msg.getAddress().startsWith("sms://")) {
            msg.setAddress(msg.getAddress().substring(6));
        } else {
            Log.w("WMA", "Send invalid sms " + msg.getAddress() + " .");
        }

        if (msg instanceof TextMessageImpl) {
            TextMessage text = (TextMessage) msg;
            sendSms(text.getAddress(), text.getPayloadText(), sentIntent);
        } else if (msg instanceof BinaryMessageImpl) {
            BinaryMessage binary = (BinaryMessage) msg;
            short port = 0;
            String address = binary.getAddress();
            String phone = address;
            int portPos = address.indexOf(":");
            // For "+123:5000", the text before the colon is the phone number and the text after it
            // is parsed as the port, which gives 5000. With no colon, the port stays 0.
            if (portPos != -1) {
                phone = address.substring(0, portPos);
                portPos++;
                address = address.substring(portPos);
                // parseShort throws NumberFormatException for a non-numeric port or for one above
                // 32767.
                port = Short.parseShort(address);
            }
            byte[] data = binary.getPayloadData();
            SmsManager.getDefault().sendDataMessage(phone, null, port, data,
                    sentIntent, null);
            Log.d("WMA", "Send " + data + " to " + phone);
        }

        synchronized (this) {
            // Thread.sleep keeps this object's monitor. The loop checks every 200 ms until
            // onReceive changes sendStatus from 0.
            while (sendStatus == 0) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (sendStatus == 2) {
            throw new InterruptedIOException();
        }
    }

	public void setMessageListener(MessageListener listener) {
		this.messageListener = listener;
	}

}
