/*
 * Joins the parts of an incoming SMS into one body and passes the first verification code found to
 * the listener set through setOnReceivedMessageListener.
 */
package com.cyredex.jynews.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens to android.provider.Telephony.SMS_RECEIVED and hands the verification code
 * (the first run of 4 to 8 digits of the message) to its listener.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {
    /**
     * The lookarounds stop the run from touching other digits: "码 123456，5分钟" gives 123456, while
     * a run of 10 digits gives no match at all.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");
    private MessageListener listener;

    public interface MessageListener {
        void onReceived(String message);
    }

    public void setOnReceivedMessageListener(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) return;
        StringBuilder body = new StringBuilder();
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages != null) {
            // Parts are joined in array order, so a code split across the parts of a long message
            // is still found.
            for (SmsMessage m : messages) {
                if (m != null) body.append(m.getMessageBody());
            }
        }
        Matcher matcher = CODE.matcher(body);
        // If there is no listener or no matching run, the message is dropped.
        if (matcher.find() && listener != null) {
            listener.onReceived(matcher.group());
        }
    }
}
