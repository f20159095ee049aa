/*
 * Builds a single-part SMS in the raw PDU form that Android broadcasts and passes it straight to
 * SMSBroadcastReceiver.onReceive, collecting each code the receiver hands its listener. The
 * assertion shows that digits are taken only after 验证码, never from other numbers in the text.
 */
package com.caldatec.android.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.provider.Telephony;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SMSBroadcastReceiverTest {

    /** A GSM SMS-DELIVER PDU from 10690000 with a UCS-2 body. */
    public static Intent sms(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                       // no service centre
        pdu.write(0x04);                       // SMS-DELIVER
        String from = "10690000";
        // The address length counts digits, not bytes: eight digits here, packed into four bytes
        // below.
        pdu.write(from.length());
        pdu.write(0x81);
        // Each pair of digits goes into one byte with the second digit in the high nibble, so 10
        // becomes 0x01 and 69 becomes 0x96. This needs an even number of digits, because charAt(i
        // + 1) is read.
        for (int i = 0; i < from.length(); i += 2) {
            pdu.write((from.charAt(i + 1) - '0') << 4 | (from.charAt(i) - '0'));
        }
        pdu.write(0x00);                       // protocol id
        pdu.write(0x08);                       // UCS-2
        pdu.writeBytes(new byte[] {0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x23});
        // The UCS-2 text is written as UTF-16BE, and the length byte counts octets, so a body must
        // stay under 256 bytes; the longest text here is 25 characters, or 50 bytes.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.writeBytes(body);
        // Android's SMS intent parsing reads the PDUs from the pdus extra and their encoding from
        // format.
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu.toByteArray()})
                .putExtra("format", "3gpp");
    }

    @Test
    public void takesTheCodeOutOfAnSmsAndIgnoresTextsWithoutOne() {
        final List<String> codes = new ArrayList<String>();
        SMSBroadcastReceiver receiver = new SMSBroadcastReceiver();
        receiver.setOnReceivedMessageListener(codes::add);
        receiver.onReceive(RuntimeEnvironment.getApplication(), sms("【测试】您的验证码是123456，10分钟内有效。"));
        receiver.onReceive(RuntimeEnvironment.getApplication(), sms("订单20240101已受理，验证码：4821"));
        receiver.onReceive(RuntimeEnvironment.getApplication(), sms("欢迎使用，10分钟后见"));
        // Neither the 10 after the code in the first text nor the order number before the keyword
        // in the second is taken, and the third text, which has no 验证码, adds nothing.
        assertEquals(List.of("123456", "4821"), codes);
    }
}
