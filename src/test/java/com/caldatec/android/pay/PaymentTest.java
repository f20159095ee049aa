package com.caldatec.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.baidu.wallet.api.BaiduWallet;
import com.caldatec.android.entity.PayInfo;
import com.caldatec.android.pay.alipay.AlipayUtil;
import com.caldatec.android.pay.alipay.PayResult;
import com.caldatec.android.pay.baidupay.BaiduPayUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Test
    public void payResultReadsRawAlipayResult() {
        PayResult ok = new PayResult("resultStatus={9000};memo={};result={out_trade_no=\"SN1\"&success=\"true\"}");
        assertEquals("9000", ok.getResultStatus());
        assertEquals("out_trade_no=\"SN1\"&success=\"true\"", ok.getResult());
        assertEquals("", ok.getMemo());
        PayResult pending = new PayResult("resultStatus={8000};result={};memo={正在处理中}");
        assertEquals("8000", pending.getResultStatus());
        assertEquals("正在处理中", pending.getMemo());
        PayResult failed = new PayResult("resultStatus={6001};memo={操作已经取消。};result={}");
        assertEquals("6001", failed.getResultStatus());
        assertEquals("操作已经取消。", failed.getMemo());
        assertNull(new PayResult("").getResultStatus());
    }

    private final List<Object> answers = new CopyOnWriteArrayList<Object>();

    private Object await() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no pay answer", !answers.isEmpty());
        return answers.remove(0);
    }

    @Test
    public void paymentsAnswerUnpaidUnlessTestSetsPaidAndServerIsTold() throws Exception {
        final List<String> notified = new CopyOnWriteArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/notify/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                notified.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(msg.what + ":" + msg.obj);
            }
        };
        BaiduPayUtils baidu = new BaiduPayUtils(activity);
        baidu.setmCashierType("0");
        baidu.setHandlerBaiduPayResult((code, desc) -> answers.add(code + ":" + desc));
        PayInfo bill = new PayInfo();
        bill.setSerial_number("SN1");
        bill.setPrice(12.5);
        bill.setName("账单");
        bill.setDesc("消费");
        bill.setNotifyUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/notify/");
        try {
            new AlipayUtil(handler, activity).pay(bill);
            String raw = (String) await();
            assertTrue(raw.startsWith("1:"));
            assertNotEquals("9000", new PayResult(raw.substring(2)).getResultStatus());
            baidu.pay(bill);
            String state = (String) await();
            assertNotEquals('0', state.charAt(0));
            assertNotNull(state.substring(2));
            assertTrue(notified.isEmpty());

            PayTask.setTestAnswerPaid(true);
            BaiduWallet.setTestAnswerPaid(true);
            new AlipayUtil(handler, activity).pay(bill);
            raw = (String) await();
            assertEquals("9000", new PayResult(raw.substring(2)).getResultStatus());
            assertEquals("out_trade_no=SN1&trade_status=TRADE_SUCCESS&total_fee=12.50", notified.get(0));
            baidu.pay(bill);
            assertEquals("0:支付成功", await());
            assertEquals("order_no=SN1&pay_result=1&total_amount=1250", notified.get(1));
        } finally {
            PayTask.setTestAnswerPaid(false);
            BaiduWallet.setTestAnswerPaid(false);
            server.stop(0);
        }
    }
}
