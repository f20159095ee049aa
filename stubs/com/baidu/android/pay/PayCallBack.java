package com.baidu.android.pay;

/**
 * Stand-in for the Baidu wallet pay answer. stateCode: 0 paid, 1 being processed, 2 cancelled,
 * 3 not supported, 4 invalid login, 5 login failed, 6 payment failed, 7 logged out. payDesc is
 * never null.
 */
public interface PayCallBack {

    void onPayResult(int stateCode, String payDesc);
}
