/*
 * Starts a Baidu Wallet payment for a bill. pay builds the order string from the PayInfo, sends
 * the chosen cashier type as an extra parameter, and passes the wallet's result code and text to
 * the handler. The callback reads the handler field only when the result arrives, so a handler set
 * after pay still receives it; with no handler set, the result is dropped.
 */
package com.caldatec.android.pay.baidupay;

import android.app.Activity;

import com.baidu.android.pay.PayCallBack;
import com.baidu.wallet.api.BaiduWallet;
import com.caldatec.android.entity.PayInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 百度钱包支付（银行卡 / 百度余额）：按账单生成订单信息并发起支付，
 * 结果交给 HandlerBaiduPayResult（payDesc 不为 null）。
 */
public class BaiduPayUtils {

    private Activity mActivity;
    private HandlerBaiduPayResult handlerBaiduPayResult;
    /** 收银台类型："0" 银行卡，"1" 百度余额 */
    private String mCashierType = "0";

    public BaiduPayUtils(Activity activity) {
        mActivity = activity;
    }

    public void setHandlerBaiduPayResult(HandlerBaiduPayResult handlerBaiduPayResult) {
        this.handlerBaiduPayResult = handlerBaiduPayResult;
    }

    public void setmCashierType(String mCashierType) {
        this.mCashierType = mCashierType;
    }

    public void pay(PayInfo payInfo) {
        Map<String, String> params = new HashMap<String, String>();
        // The cashier type goes in this side map, not in the order string.
        params.put("cashier_type", mCashierType);
        BaiduWallet.getInstance().doPay(mActivity, getOrderInfo(payInfo), new PayCallBack() {
            @Override
            public void onPayResult(int stateCode, String payDesc) {
                if (handlerBaiduPayResult != null) {
                    handlerBaiduPayResult.handlepayResult(stateCode, payDesc == null ? "" : payDesc);
                }
            }
        }, params);
    }

    /**
     * 订单信息：账单流水号、名称、描述、金额（分）和服务端通知地址。
     */
    private String getOrderInfo(PayInfo payInfo) {
        // The price is in yuan and is sent as whole fen, so 12.34 becomes 1234. Math.round absorbs
        // floating error, such as 0.29 * 100 giving 28.999…. Text fields are URL-encoded so that
        // an '&' or '=' in a name cannot break the field layout.
        return "service_code=1"
                + "&order_no=" + encode(payInfo.getSerial_number())
                + "&goods_name=" + encode(payInfo.getName())
                + "&goods_desc=" + encode(payInfo.getDesc())
                + "&total_amount=" + Math.round(payInfo.getPrice() * 100)
                + "&currency=1"
                + "&return_url=" + encode(payInfo.getNotifyUrl())
                + "&input_charset=1&version=2";
    }

    private static String encode(String value) {
        try {
            // A null value becomes an empty field. Every Java platform must support UTF-8, so the
            // catch is not expected to run.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 支付结果：0 成功，1 支付中，2 取消，3 不支持该种支付方式，4 无效的登陆状态，
     * 5 登陆失败，6 支付失败，7 退出登录。
     */
    public interface HandlerBaiduPayResult {
        void handlepayResult(int stateCode, String payDesc);
    }
}
