/*
 * Shows a list of coupon rows inside a dialog and reports each selection change by broadcast.
 * After the dialog is created, a caller sets the starting deduction total and the preselected IDs,
 * then calls setPayNumber to fill the rows. onCreate must already have run, because setPayNumber
 * writes to views that are found there. Each row's checkbox listener adds or subtracts that
 * coupon's money from the shared choseCoupon total. It then sends a COUPON_STATUS broadcast
 * carrying the new state, the coupon id and the formatted total.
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
import com.caldatec.android.entity.CouponSerializer;
import com.caldatec.android.view.CouponLayout;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

// 优惠劵对话框
//显示用户可用的优惠劵
public class CouponDialog extends Dialog {

	private final String TAG = this.getClass().getSimpleName();

	private TextView tvCouponNumber;
	private LinearLayout llCoupon;
	// 优惠卷可抵扣的钱数
	private double choseCoupon;
	/**
	 * The pattern keeps at least one integer digit and exactly two decimals, so 10 becomes "10.00"
	 * and 0.5 becomes "0.50".
	 */
	private DecimalFormat df = new DecimalFormat("######0.00");
	private Intent intent;
	/**
	 * IDs of coupons to show as already selected; setCouponIDS replaces null with an empty list.
	 */
	private List<String> couponIDS;

	public CouponDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_dialog_layout);
		init();
	}

	private void init() {
		tvCouponNumber = (TextView) findViewById(R.id.tv_coupon_number);
		llCoupon = (LinearLayout) findViewById(R.id.lv_coupon);
	}

	/**
	 * Any value that is not greater than zero, including NaN, is stored as 0, so the running total
	 * never starts negative.
	 */
	public void setChoseCoupon(double coupon) {
		if (coupon > 0)
			this.choseCoupon = coupon;
		else
			this.choseCoupon = 0;
	}

	public void setCouponIDS(List<String> couponIDS) {
		if (couponIDS != null)
			this.couponIDS = couponIDS;
		else
			this.couponIDS = new LinkedList<String>();
	}

	/**
	 * The header shows payNumber times ratio, so 100 and 0.1 give "最高可抵扣￥10.00元". Rows are
	 * appended to llCoupon, so calling this twice adds a second set of rows rather than replacing
	 * the first.
	 */
	public void setPayNumber(double payNumber, double ratio,
			List<CouponSerializer> coupons) {
		tvCouponNumber.setText(String
				.format("最高可抵扣￥%s元", df.format(payNumber * ratio)));
		for (final CouponSerializer couponSerializer : coupons) {
			final CouponLayout couponLayout = new CouponLayout(getContext());
			couponLayout.setCouponNumber(couponSerializer.getMoney(), "优惠卷");
			couponLayout.setExpiredDate(couponSerializer.getExpired());

			// 设置选中的优惠卷变色
			if (couponIDS != null && couponIDS.size() > 0) {
				// Preselection is applied here, before the checkbox listener below is attached to
				// the row.
				for (String id : couponIDS) {
					if (id.equals(couponSerializer.getId())) {
						couponLayout.getTvCouponNumber().setTextColor(
								getContext().getResources().getColor(
										R.color.black));
						couponLayout.getTvExpiredDate().setTextColor(
								getContext().getResources().getColor(
										R.color.black));
						couponLayout.setCheckboxStatus(true);
					}
				}
			}

			// Tapping anywhere on the row flips the checkbox through setCheckboxStatus.
			couponLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (couponLayout.getCbCoupon().isChecked())
						couponLayout.setCheckboxStatus(false);
					else
						couponLayout.setCheckboxStatus(true);
				}
			});

			couponLayout.getCbCoupon().setOnCheckedChangeListener(
					new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							intent = new Intent();
							intent.setAction("COUPON_STATUS");
							if (isChecked) {
								couponLayout.getTvCouponNumber().setTextColor(
										getContext().getResources().getColor(
												R.color.black));
								couponLayout.getTvExpiredDate().setTextColor(
										getContext().getResources().getColor(
												R.color.black));
								intent.putExtra("status", true);
								// Running total example: starting at 5 and checking a coupon worth
								// 3 gives 8, broadcast as "8.00"; unchecking it returns the total
								// to 5.
								choseCoupon = choseCoupon
										+ Float.valueOf(couponSerializer
												.getMoney());
							} else {
								couponLayout.getTvCouponNumber().setTextColor(
										getContext().getResources().getColor(
												R.color.gray_text));
								couponLayout.getTvExpiredDate().setTextColor(
										getContext().getResources().getColor(
												R.color.gray_text));
								intent.putExtra("status", false);
								choseCoupon = choseCoupon
										- Float.valueOf(couponSerializer
												.getMoney());
							}
							intent.putExtra("checked_id",
									couponSerializer.getId());
							intent.putExtra("choose_money", new DecimalFormat(
									"#0.00").format(choseCoupon));
							getContext().sendBroadcast(intent);
						}
					});

			llCoupon.addView(couponLayout);
		}
	}

}
