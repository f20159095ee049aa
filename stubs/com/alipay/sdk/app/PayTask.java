package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Alipay payment SDK's pay call: a billing service. pay() blocks (call it off the
 * main thread) and answers the raw result text "resultStatus={..};memo={..};result={..}".
 *
 * <p>By default nothing is paid: the answer is resultStatus 4000 (payment failed). Only a test may
 * switch it to paying with {@link #setTestAnswerPaid(boolean)}; then, before answering, it tells
 * the shop's server that the bill is paid: an HTTP POST (form-encoded) to the order's notify_url
 * with out_trade_no=&lt;serial number&gt;, trade_status=TRADE_SUCCESS and total_fee=&lt;amount&gt;.
 * A 2xx answer gives resultStatus 9000 (paid); no answer or another status gives 8000 (payment
 * being confirmed).
 *
 * <p>The order text is the Alipay form key="value"&amp;key="value"..., of which out_trade_no,
 * total_fee and notify_url are read.
 */
public class PayTask {

    private static volatile boolean answerPaid;

    public PayTask(Activity activity) {
    }

    /** For tests only: whether the service answers paid (true) or, as by default, unpaid. */
    public static void setTestAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (!answerPaid) {
            return "resultStatus={4000};memo={订单支付失败};result={}";
        }
        Map<String, String> order = new HashMap<String, String>();
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(orderInfo);
        while (m.find()) order.put(m.group(1), m.group(2));
        String body = "out_trade_no=" + encode(order.get("out_trade_no"))
                + "&trade_status=TRADE_SUCCESS&total_fee=" + encode(order.get("total_fee"));
        if (!notifyServer(order.get("notify_url"), body)) {
            return "resultStatus={8000};memo={正在处理中};result={}";
        }
        return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean notifyServer(String url, String body) {
        if (url == null || url.length() == 0) return false;
        try {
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
