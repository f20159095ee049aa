package com.caldatec.android.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.caldatec.android.entity.PayInfo;

import java.util.Locale;

/**
 * 支付宝支付：按账单生成订单信息，在子线程中调用支付接口，
 * 把原始结果串以 what == SDK_PAY_FLAG 发给调用方的 Handler（用 PayResult 解析）。
 */
public class AlipayUtil {

    public static final int SDK_PAY_FLAG = 1;

    private Handler mHandler;
    private Activity mActivity;

    public AlipayUtil(Handler handler, Activity activity) {
        mHandler = handler;
        mActivity = activity;
    }

    public void pay(PayInfo payInfo) {
        final String orderInfo = getOrderInfo(payInfo);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 支付接口会阻塞，直到得到支付结果
                String result = new PayTask(mActivity).pay(orderInfo, true);
                Message msg = Message.obtain(mHandler, SDK_PAY_FLAG, result);
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 订单信息：账单流水号、名称、描述、金额（元，两位小数）和服务端异步通知地址。
     */
    private String getOrderInfo(PayInfo payInfo) {
        return "out_trade_no=" + quote(payInfo.getSerial_number())
                + "&subject=" + quote(payInfo.getName())
                + "&body=" + quote(payInfo.getDesc())
                + "&total_fee=" + quote(String.format(Locale.US, "%.2f", payInfo.getPrice()))
                + "&notify_url=" + quote(payInfo.getNotifyUrl())
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\""
                + "&it_b_pay=\"30m\"";
    }

    private static String quote(String value) {
        return "\"" + (value == null ? "" : value.replace("\"", "")) + "\"";
    }
}
