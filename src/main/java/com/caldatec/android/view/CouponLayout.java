/*
 * A coupon list item that inflates coupon_item once and then lets callers fill its amount line and
 * expiry date and set or read its check box.
 */
package com.caldatec.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldatec.android.R;
import com.caldatec.android.utils.DateTimeUtil;

import java.util.Date;

public class CouponLayout extends LinearLayout{

	private TextView tvCouponNumber;
	private TextView tvExpiredDate;
	private CheckBox cbCoupon;
	
	public CouponLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.coupon_item, this);
		tvCouponNumber=(TextView)view.findViewById(R.id.tv_coupon_number);
		tvExpiredDate=(TextView)view.findViewById(R.id.tv_experid_date);
		cbCoupon=(CheckBox)view.findViewById(R.id.cb_coupon);
	}

	public void setCouponNumber(String couponNumber,String type) {
		// For example, "5" and "full" produce "￥5 / full".
		tvCouponNumber.setText(String.format("￥%s / %s", couponNumber,type));
	}
	
	public TextView getTvCouponNumber() {
		return tvCouponNumber;
	}

	public void setExpiredDate(String date) {
		Date expired=DateTimeUtil.convertString2Date(date, "yyyy-MM-dd HH:mm:ss");
		// The input must match yyyy-MM-dd HH:mm:ss; %tF prints only the year-month-day part, so
		// the time of day is dropped.
		tvExpiredDate.setText(String.format("过期时间：%tF", expired));
	}
	public TextView getTvExpiredDate() {
		return tvExpiredDate;
	}

	public void setCheckboxStatus(boolean status) {
		// Copies status onto the check box; setChecked notifies any attached change listener when
		// the state actually changes.
		if(status){
			cbCoupon.setChecked(true);
		}else{
			cbCoupon.setChecked(false);
		}
	}
	
	public CheckBox getCbCoupon() {
		return cbCoupon;
	}
	
}
