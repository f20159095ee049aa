/*
 * Joins the parts of each received SMS into one text and pulls a verification code out of it with
 * getCode. The listener receives that code as a string. When no listener is set, the message is
 * not parsed at all.
 */
package com.caldatec.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信验证码接收：收到短信（android.provider.Telephony.SMS_RECEIVED）后取出其中的验证码数字，
 * 交给 MessageListener。验证码为 4 到 8 位连续数字，优先取“验证码”之后的第一个；
 * 没有验证码的短信不通知。
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

    /**
     * The look-arounds require the 4 to 8 digits to stand alone, so a 9-digit order number gives
     * no match rather than its first 8 digits.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

    private MessageListener mMessageListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mMessageListener == null || !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        // A long message arrives as several parts, and they are appended in order, so a code split
        // across parts still reads whole.
        for (SmsMessage message : messages) {
            if (message != null && message.getMessageBody() != null) {
                text.append(message.getMessageBody());
            }
        }
        String code = getCode(text.toString());
        if (code != null) {
            mMessageListener.onReceived(code);
        }
    }

    /** 短信中的验证码，没有时为 null */
    public static String getCode(String text) {
        int keyword = text.indexOf("验证码");
        Matcher m = CODE.matcher(text);
        // find(int) resets the matcher and searches from the keyword onward. In
        // "订单1234已发货，验证码5678" this gives 5678, not 1234.
        if (keyword >= 0 && m.find(keyword)) {
            return m.group();
        }
        return m.find(0) ? m.group() : null;
    }

    public void setOnReceivedMessageListener(MessageListener messageListener) {
        this.mMessageListener = messageListener;
    }

    public interface MessageListener {
        void onReceived(String message);
    }
}
