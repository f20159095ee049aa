/*
 * Lets the user tick red envelopes to put toward a payment and reports each change by broadcast.
 * The caller seeds the running total and the already-chosen ids through the two setters. It then
 * shows the dialog so onCreate finds the views, and calls setPayNumber to build one coupon row per
 * envelope. Each tick or untick changes the shared running total and sends a RED_ENVELOP_STATUS
 * broadcast with the envelope id, its new state and the total.
 */
package com.caldatec.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldatec.android.R;
import com.caldatec.android.entity.HongbaoSerializer;
import com.caldatec.android.view.CouponLayout;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

public class RedEnvelopDialog extends Dialog {
	private final String TAG = getClass().getSimpleName();
	private TextView tvRedEnvelopNumber;
	private LinearLayout llRedEnvelop;
	private Intent intent;
	/**
	 * Running sum of the chosen balances. It starts from the value given to setChoseRedEnvelop and
	 * afterwards changes only through checkbox events.
	 */
	private double choseRedEnvelop;
	private List<String> redEnvelopIDS;
	private DecimalFormat df = new DecimalFormat("######0.00");

	public RedEnvelopDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hongbao_dialog_layout);
		init();
	}

	private void init() {
		tvRedEnvelopNumber = (TextView) findViewById(R.id.tv_red_envelop_number);
		llRedEnvelop = (LinearLayout) findViewById(R.id.ll_red_envelop);
	}

	/**
	 * @description	设置已经选择的红包金额
	 * @param redEnvelop	已经选择的红包金额的上一次值
	 */
	public void setChoseRedEnvelop(double redEnvelop) {
		// Zero or a negative value starts the total at 0.
		if (redEnvelop > 0) {
			choseRedEnvelop = redEnvelop;
		} else {
			choseRedEnvelop = 0;
		}		
	}

	/**
	 * @description	设置已经选择的红包的id
	 * @param list	已经选择的红包的id的上一次值
	 */
	public void setRedEnvelopIDS(List<String> list) {
		if (list != null) {
			redEnvelopIDS = list;
		} else {
			redEnvelopIDS = new LinkedList<String>();
		}
	}

	/**
	 * @description	设置可用的红包列表
	 * @param redEnvelopSerializers
	 */
	public void setPayNumber(double payNumber, List<HongbaoSerializer> redEnvelopSerializers) {
		// Call this only after show(), because the text view it writes to is looked up in
		// onCreate.
		tvRedEnvelopNumber.setText(String.format("红包可抵扣￥%s元", df.format(payNumber)));
		for (final HongbaoSerializer redEnvelopSerializer : redEnvelopSerializers) {
			final CouponLayout couponLayout = new CouponLayout(getContext());
			couponLayout.setCouponNumber(df.format(redEnvelopSerializer.getBalance()), "红包");
			// 设置已经选择的红包
			if (redEnvelopIDS!=null && redEnvelopIDS.size()>0) {
				for (String id : redEnvelopIDS) {
					if (id.equals(redEnvelopSerializer.getId())) {
						couponLayout.getTvCouponNumber().setTextColor(getContext().getResources().getColor(R.color.black));
						couponLayout.setCheckboxStatus(true);
					}
				}
			}

			couponLayout.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping anywhere on the row flips the state of its checkbox.
					if (couponLayout.getCbCoupon().isChecked()) {
						couponLayout.setCheckboxStatus(false);
					} else {
						couponLayout.setCheckboxStatus(true);
					}

				}
			});

			couponLayout.getCbCoupon().setOnCheckedChangeListener(
					new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							intent = new Intent();
							intent.setAction("RED_ENVELOP_STATUS");
							if (isChecked) {
								couponLayout.getTvCouponNumber().setTextColor(getContext().getResources().getColor(R.color.black));
								intent.putExtra("status", true);
								// Example: a total of 5.00 becomes 8.5 when a 3.5 envelope is
								// ticked and is sent as "8.50". Unticking the same envelope brings
								// the total back to 5.0.
								choseRedEnvelop += redEnvelopSerializer.getBalance();

							} else {
								couponLayout.getTvCouponNumber().setTextColor(getContext().getResources().getColor(R.color.gray_text));

								intent.putExtra("status", false);
								choseRedEnvelop -= redEnvelopSerializer.getBalance();
							}
							intent.putExtra("checked_id", redEnvelopSerializer.getId());
							// The total is sent as text formatted to two decimals, not as a
							// double.
							intent.putExtra("choose_money", df.format(choseRedEnvelop));
							getContext().sendBroadcast(intent);
						}
					});
			llRedEnvelop.addView(couponLayout);
		}
	}
}
