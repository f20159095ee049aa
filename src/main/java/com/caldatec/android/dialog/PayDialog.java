/*
 * Dialog holding three payment option rows with no click handling of its own, so callers fetch the
 * rows through the getters and attach listeners. The layout is set in the constructor, so the
 * getters work before show().
 */
package com.caldatec.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;

import com.caldatec.android.R;

/**
 * 选择支付宝、银行或百度支付
 */
public class PayDialog extends Dialog {
	
	private LinearLayout llAliPay;
	private LinearLayout llBankPay;
	private LinearLayout llBaiduPay;

	public PayDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.pay_dialog);
		
		llAliPay = (LinearLayout) findViewById(R.id.ll_alipay);
		llBankPay = (LinearLayout) findViewById(R.id.ll_bankpay);
		llBaiduPay = (LinearLayout) findViewById(R.id.ll_baidupay);
	}

	public LinearLayout getLlAliPay() {
		return llAliPay;
	}

	public LinearLayout getLlBankPay() {
		return llBankPay;
	}

	public LinearLayout getLlBaiduPay() {
		return llBaiduPay;
	}
}
