package com.baidu.wallet.api;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.baidu.android.pay.PayCallBack;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Stand-in for the Baidu wallet pay call: a billing service. doPay() answers the callback on the
 * main thread.
 *
 * <p>By default nothing is paid: the answer is state 6 (payment failed). Only a test may switch it
 * to paying with {@link #setTestAnswerPaid(boolean)}; then, before answering, it tells the shop's
 * server that the bill is paid: an HTTP POST (form-encoded) to the order's return_url with
 * order_no=&lt;serial number&gt;, pay_result=1 and total_amount=&lt;amount in fen&gt;. A 2xx
 * answer gives state 0 (paid); no answer or another status gives state 1 (being processed).
 *
 * <p>The order text is a URL query (key=value&amp;..., values URL-encoded), of which order_no,
 * total_amount and return_url are read. The extra parameters are accepted and not used.
 */
public class BaiduWallet {

    private static final BaiduWallet INSTANCE = new BaiduWallet();
    private static volatile boolean answerPaid;

    public static BaiduWallet getInstance() {
        return INSTANCE;
    }

    /** For tests only: whether the service answers paid (true) or, as by default, unpaid. */
    public static void setTestAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public void doPay(Context context, final String orderInfo, final PayCallBack callBack, Map<String, String> params) {
        final Handler main = new Handler(Looper.getMainLooper());
        final boolean paid = answerPaid;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int state;
                final String desc;
                if (!paid) {
                    state = 6;
                    desc = "支付失败";
                } else if (notifyServer(orderInfo)) {
                    state = 0;
                    desc = "支付成功";
                } else {
                    state = 1;
                    desc = "支付处理中";
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onPayResult(state, desc);
                    }
                });
            }
        }).start();
    }

    private static boolean notifyServer(String orderInfo) {
        Uri order = Uri.parse("pay://order?" + orderInfo);
        String url = order.getQueryParameter("return_url");
        if (url == null || url.length() == 0) return false;
        try {
            String body = "order_no=" + URLEncoder.encode(String.valueOf(order.getQueryParameter("order_no")), "UTF-8")
                    + "&pay_result=1&total_amount="
                    + URLEncoder.encode(String.valueOf(order.getQueryParameter("total_amount")), "UTF-8");
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            conn.disconnect();
            return code >= 200 && code < 300;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
